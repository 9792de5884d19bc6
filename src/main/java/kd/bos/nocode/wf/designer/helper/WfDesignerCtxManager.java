package kd.bos.nocode.wf.designer.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;

/**
 * Keeps each designer page's context in its page cache, as JSON under one key.
 */
public class WfDesignerCtxManager {

    private static final String CACHE_KEY_CTX = "wfDesignerCtx";

    private static final String CACHE_KEY_APP_ID = "bizappid";

    /**
     * A blank cache entry yields a new, empty context. The app id always comes from its own cache
     * key.
     */
    public static WfDesignerCtx use(IPageCache pageCache) {
        String json = pageCache.get(CACHE_KEY_CTX);
        WfDesignerCtx ctx = StringUtils.isBlank(json) ? new WfDesignerCtx() : JSON.parseObject(json, WfDesignerCtx.class);
        ctx.setAppId(pageCache.get(CACHE_KEY_APP_ID));
        return ctx;
    }

    /**
     * use returns a copy parsed from JSON, so any change not written back here is lost at the next
     * use.
     */
    public static void endUse(IPageCache pageCache, WfDesignerCtx ctx) {
        pageCache.put(CACHE_KEY_CTX, JSON.toJSONString(ctx));
    }

    /**
     * Called only after a successful save: the nodes that waited for a new version have it now.
     */
    public static void endUse(IPageCache pageCache, WfDesignerCtx ctx, boolean saved) {
        if (saved) {
            ctx.getNeedPublishNewVersionNodeIds().clear();
        }
        endUse(pageCache, ctx);
    }

    private WfDesignerCtxManager() {
    }
}
