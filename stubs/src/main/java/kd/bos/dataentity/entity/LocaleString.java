// Stand-in for the platform's LocaleString (a text per language, kept under the default language).
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {

    private static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        return get(DEFAULT_LANG);
    }

    public void setLocaleValue(String value) {
        put(DEFAULT_LANG, value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
