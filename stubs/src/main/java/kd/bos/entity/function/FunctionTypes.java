// Stand-in for the platform's FunctionTypes (function groups and function definitions), from the state or from given XML.
package kd.bos.entity.function;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.State;

public class FunctionTypes {

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    /** The system functions: "groups" and "types" of the state's "functions", read anew for each caller. */
    public static FunctionTypes get() {
        JSONObject functions = State.obj(State.root(), "functions");
        return of(functions.getJSONArray("groups"), functions.getJSONArray("types"));
    }

    /** Function definitions as XML: a FunctionGroup element per group and a FunctionType element per function. */
    public static FunctionTypes get(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return of(elements(document, "FunctionGroup"), elements(document, "FunctionType"));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Each element's attributes as the properties of a state entry; name and desc are texts of the default language. */
    private static JSONArray elements(Document document, String tag) {
        JSONArray entries = new JSONArray();
        NodeList elements = document.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            NamedNodeMap attributes = elements.item(i).getAttributes();
            JSONObject entry = new JSONObject();
            for (int j = 0; j < attributes.getLength(); j++) {
                String name = attributes.item(j).getNodeName();
                String value = attributes.item(j).getNodeValue();
                entry.put(name, "name".equals(name) || "desc".equals(name) ? new LocaleString(value) : value);
            }
            entries.add(entry);
        }
        return entries;
    }

    private static FunctionTypes of(JSONArray groups, JSONArray functionTypes) {
        FunctionTypes types = new FunctionTypes();
        types.functionGroups.addAll(JSON.parseArray(JSON.toJSONString(groups), FunctionGroup.class));
        types.functionTypes.addAll(JSON.parseArray(JSON.toJSONString(functionTypes), FunctionType.class));
        return types;
    }

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }
}
