/*
 * Runs a no-code form designer page: it loads a form's designer metadata into the client designer
 * control, saves the edited content through NoCodeDesignerData, and answers the control's
 * callbacks by computing data on the server and pushing it back with invokeControlMethod. State is
 * shared through the page cache: initialize stores the form id, afterBindData adds the app id,
 * entity id, db route, ISV and a JSON snapshot under "oldmetadata". Each save runs a precheck,
 * legacy-field fixup, association cleanup for deleted fields, the save, an optional template copy,
 * then refreshes the snapshot and queues menu sync and logging on a thread pool.
 */
package kd.bos.nocode.form.designer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.designer.AbstractFormDesignerPlugin;
import kd.bos.designer.ExchangeRateGroupCreateUIElemntListener;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.events.NameCombineCreateUIElemntListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Button;
import kd.bos.form.control.DesignerBarListener;
import kd.bos.form.control.DesignerCallListener;
import kd.bos.form.control.events.DesignerBarAction;
import kd.bos.form.control.events.DesignerBarEvent;
import kd.bos.form.control.events.DesignerCallEvent;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.AlterTableUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.entity.property.BillNoProp;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.svc.attach.IAttachmentField;
import kd.bos.nocode.constant.CommonConstants;
import kd.bos.nocode.design.NoCodeDesignerData;
import kd.bos.nocode.ext.ExtEntityItemTypes;
import kd.bos.nocode.ext.defvalue.NoCodeFilterConfigEvent;
import kd.bos.nocode.ext.defvalue.NoCodeFilterConfigListener;
import kd.bos.nocode.ext.defvalue.RuleListener;
import kd.bos.nocode.ext.form.control.NoCodeFormDesigner;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeDateRangeField;
import kd.bos.nocode.ext.metadata.entity.helper.DispProp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;
import kd.bos.nocode.mservice.NoCodeDesignMetadataService;
import kd.bos.nocode.mservice.NoCodeRuleService;
import kd.bos.nocode.property.INoCodeRefBillProp;
import kd.bos.nocode.restapi.RestApiWrap;
import kd.bos.nocode.restapi.common.util.Maps;
import kd.bos.nocode.servicehelper.AssociationServiceHelper;
import kd.bos.nocode.servicehelper.DispatchApiServiceHelper;
import kd.bos.nocode.util.ListConfigUtils;
import kd.bos.nocode.util.NoCodeTemplateUtil;
import kd.bos.nocode.utils.FormMetaUtil;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.NoCodeTreeNode;
import kd.bos.nocode.utils.NoCodeWorkflowServiceUtil;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.ExceptionUtils;

/**
 * Implements the tab, shortcut, bar, call, filter-config and rule listener interfaces so the
 * designer control can route its events here; registerListener attaches this instance to the
 * control, and each callback answers by invoking a named method on the same control.
 */
public class NoCodeFormDesignerPlugin extends AbstractFormDesignerPlugin implements
		TabSelectListener, ShortCutKeyListener, DesignerBarListener, DesignerCallListener,
		NoCodeFilterConfigListener, RuleListener {
	
	public static final String EXPRESSION = "expression";
	public static final String FORM_ISV = "FORM_ISV";
	/**
	 * Static and shared by every plugin instance, with three worker threads; analyseSaveResult
	 * submits menu-name sync and log writing to it after a successful save, so those steps run
	 * after the save response rather than inside it.
	 */
	private static ThreadPool pool = ThreadPools.newFixedThreadPool("NoCodeFormDesignerPlugin", 3);
	private static Log log = LogFactory.getLog(NoCodeFormDesignerPlugin.class);
	private static final String BIZ_APPID = "bizappid";

	private static final String GET_USER_THEME = "getUserTheme";
	
	public static final String NUMBER = "number";
	private static final String DB_ROUTE = "dbRoute";

	/**
	 * Key looked up in an element type's accept map; its value groups field types that can hold
	 * each other's data, and the date and number values are the one pair isIncompatibleEvenNoData
	 * refuses to switch between even on an empty table.
	 */
	private static final String COMPATIBLE_TYPE = "CompatibleType";
	private static final String COMPATIBLE_TYPE_DATE = "date";
	private static final String COMPATIBLE_TYPE_NUMBER = "number";
	
	/**
	 * Category ids scanned by getAllFieldElementTypes; the general category is read first and the
	 * business one second, so the candidate list keeps that order.
	 */
	private static final String CATEGORY_GENERAL_CONTENT = "CategoryGeneralContent";
	private static final String CATEGORY_BIZ_CONTENT = "CategoryBizContent";
	
	private static final String CALL_ACTION_SETLISTCONFIG = "setListConfig";
	private static final String CALL_ACTION_SETLISTTREECONFIG = "setListTreeConfig";
	private static final String CALL_ACTION_FILTERITEMLOOK = "filterItemLook";
	private static final String ARGS = "args";
	private static final String DATA = "data";

	private static final String PREVIEW = "preview";
	private static final String PC_PREVIEW = "pc_preview";
	private static final String MOBILE_PREVIEW = "mobile_preview";
	private static final String EXPORT = "export";
	private static final String PUBLISH = "publish";
	private static final String SAVE = "save";
	
	private static final String SAVE_AND_VISIT = "saveandvisit";
	
	private static final String BTN_PC = "btnpc";
	private static final String BTN_MOBILE = "btnmobile";
	private static final String BTN_PC_LIST = "btnpclist";
	private static final String BTN_MOBILE_LIST = "btnmobilelist";
	private static final String BTN_XML = "btnxml";
	private static final String BTN_USER = "btnuser";
	private static final String NO_CODE_FORM_DESIGNER = "nocodeformdesigner";
	private static final String DESIGNER = "designer";
	private static final String MERGE_VERSION = "mergeVersion";

	/**
	 * Page-cache key for the form number looked up by id at load time; afterBindData and
	 * cacheFallback both write it.
	 */
	private static final String CACHE_KEY_OLD_FORM_NUM = "cache_oldformnum";
	private static final String FORM_META = "formmeta";
	private static final String TABLE_NAME = "TableName";
	private static final String ENTITY_META = "entitymeta";
	private static final String ITEMS = "Items";
	private static final String MULTI = "Multi";
	private static final String TYPE = "_Type_";

	/**
	 * Canonical type name of multi-reference fields: fixupContent rewrites legacy types prefixed
	 * with "NoCodeMulRefBillField_" to it, and saveData uses it to spot deleted reference fields
	 * whose associations must be dropped.
	 */
	private static final String NOCODE_MUL_REF_BILL_FIELD = "NoCodeMulRefBillField";
	/**
	 * Item keys for the referenced form id, its extended form and the displayed property list;
	 * BILL_ENTITY_ID_EX and PROPS_DISPLAY below hold the same strings, so either name matches the
	 * same map entries.
	 */
	private static final String BillEntityId = "BillEntityId";
	private static final String BillEntityIdEx = "BillEntityIdEx";
	private static final String DEFAULT = "default";
	private static final String PropsDisplay = "PropsDisplay";

	public static final String CACHE_KEY_ALLMETADATA = "cache_all_metadata";
	public static final String BOS_NOCODE_PREVIEW = "bos_nocode_preview";

	private static final String TARGET_FORM_ID = "targetFormId";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String MODEL_TYPE_U = "ModelType";
	private static final String ENTITY_ID = "entityId";

	private static final String KEY_SUCCESS = "success";
	private static final String MESSAGE = "message";
	private static final String SAVEASTEMPLATE = "saveAsTemplate";
	private static final String TEMPLATECONFIG = "templateConfig";

	private static final String BOS_NOCODE_FORMPLUGIN = "bos-nocode-formplugin";
	private static final String BILL_ENTITY_ID_EX = BillEntityIdEx;
	private static final String ITEM_KEY = "itemKey";
	private static final String PROPS_DISPLAY = PropsDisplay;

	private static final String PROPS_INPUT_FORM = "InputForm";

	private static final String CALL_ACTION_SET_REF_BILL_DATA = "setRefBillData";
	private static final String CALL_ACTION_SET_REF_PROP_DISP = "setRefPropDisp";
	private static final String CALL_ACTION_SET_INPUT_FORM = "setInputForm";

	private static final String CALL_ACTION_SET_INPUT_CONTENT = "setInputContent";

	private static final String CALL_ACTION_CAN_SWITCH_FIELD_TYPES = "canSwitchFieldTypes";
	private static final String CALL_ACTION_SET_SWITCH_FIELD_TYPES = "setSwitchFieldTypes";

	private static final String CALL_ACTION_GET_TRIGGER_PROCESS = "getTriggerProcess";
	private static final String CALL_ACTION_GET_INPUT_CONTENT = "getInputContent";
	private static final String CALL_ACTION_SET_TRIGGER_PROCESS = "setTriggerProcess";

	/**
	 * NUMBER_OF_MAP is only an initial map capacity; MAX_FORM_NUMBER_LENGTH is the length
	 * autoFormNumber truncates long numbers to.
	 */
	public static final int NUMBER_OF_MAP = 10;
	public static final int MAX_FORM_NUMBER_LENGTH = 25;

    private static final String DEP_FLD_KEYS = "depfldkeys";
    private static final String AFFECT_FLD_KEYS = "affectfldkeys";
    private static final String CALL_ACTION_SETQUERY = "setQuery";
    private static final String KINGDEE = "kingdee";
    private static final String ERRORS = "errors";

    /**
     * The designer control key; saveData, showDesignerError and listTreeConfig fetch the control
     * by NO_CODE_FORM_DESIGNER directly, so changing this value alone would make them address a
     * different control from the rest of the plugin.
     */
    @Override
	protected String getDesignerKey() {
		return NO_CODE_FORM_DESIGNER;
	}

	/**
	 * Copies the id and number show parameters into the page cache; a missing parameter leaves its
	 * key unset, and a missing id later makes afterBindData and cacheFallback throw.
	 */
	@Override
	public void initialize() {
		super.initialize();
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		String id = (String) showParameter.getCustomParam("id");
		if (id != null) {
			this.getPageCache().put("id", id);
		}
		String number = (String) showParameter.getCustomParam("number");
		if (number != null) {
			this.getPageCache().put(NUMBER, number);
		}
	}

	/**
	 * Attaches this plugin to the designer control for bar actions, designer calls, shortcut keys,
	 * filter configuration and rules, and registers two create-element listeners; the toolbar keys
	 * added as click listeners are dispatched by click(EventObject).
	 */
	@Override
	public void registerListener(EventObject e) {
		// 注册表单设计器控件所有实现接口监听器
		NoCodeFormDesigner designer = this.getControl(this.getDesignerKey());
		designer.addCreateUIElemntListener(new NameCombineCreateUIElemntListener(getView()));
		designer.addBarListener(this);
		designer.addCallListener(this);

		super.registerListener(e);
		this.addClickListeners(new String[] { SAVE, SAVE_AND_VISIT,PREVIEW, PC_PREVIEW, MOBILE_PREVIEW, EXPORT, PUBLISH,
				 BTN_PC, BTN_MOBILE, BTN_PC_LIST, BTN_MOBILE_LIST, BTN_XML,BTN_USER });
		designer.addShortCutKeyListener(this);
		designer.addCreateUIElemntListener(new ExchangeRateGroupCreateUIElemntListener());
		designer.addFormDesignerListeners(this);
		designer.addRuleListener(this);
	}

	/**
	 * Only warns while the platform is deploying; the actual block on saving during deployment is
	 * enforced separately in saveDataCheck.
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		if (EnvTypeHelper.isDeploying()) {
			String msg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试",
					"FormDesignerPlugin_31", BOS_DESIGNER_PLUGIN, new Object[0]);
			this.getView().showMessage(msg);
		}
	}

	/**
	 * Looks up the fbizappid column of t_meta_formdesign for the given fid and returns the first
	 * row's value, or an empty string when no row matches; used when the bizappid show parameter
	 * is blank.
	 */
	private String getAppIdByFormId(String id) {
		SqlBuilder builder = new SqlBuilder();
		builder.append("select fbizappid from t_meta_formdesign where ");
		builder.appendIn("fid", new String[] { id });
		return DB.query(DBRoute.meta, builder, (rs) -> {
			String appId = "";
			if (rs.next()) {
				appId = rs.getString(1);
			}
			return appId;
		});
	}
	/**
	 * Every property editor opened from this designer receives the fromProFormDesigner flag, and
	 * the BasdataNumber editor is additionally opened with rights granted.
	 */
	@Override
	protected  void beforeShowPropertyEdit(PropertyEvent e, FormShowParameter showParameter)
	{
		super.beforeShowPropertyEdit(e,showParameter);
		if("BasdataNumber".equals(e.getPropertName())){
			showParameter.setHasRight(true);
		}
		showParameter.setCustomParam("fromProFormDesigner","true");
	}

	/**
	 * Loads the stored designer metadata for the cached id, seeds the page cache with everything
	 * later callbacks need, opens the client designer with it, and keeps a JSON snapshot as the
	 * baseline for the next save; without an id it throws.
	 */
	@Override
	public void afterBindData(EventObject e) {
		String id = this.getPageCache().get("id");

		String modelType = "";
		Map<String, Object> designerMetadata = null;
		String dbRoute = "";
		// update 更新表单
		if (id != null) {
			// The old form number is cached before loading so it reflects the stored form, not any
			// later edit.
			String oldFormNum = FormMetaUtil.getFormNumberById(id);
			this.getPageCache().put(CACHE_KEY_OLD_FORM_NUM, oldFormNum);
			// 在插件中获取请求的上下文对象
			designerMetadata = MetadataDao.loadDesignerMetadata(id, RequestContext.get().getLang().toString());
			// Stale entries are trimmed from reference display lists before the metadata reaches
			// the client or the snapshot, so neither ever contains a property the referenced form
			// no longer has.
			clearInvalidRefProp(designerMetadata);

			Map<String, Object> formMeta = (Map<String, Object>) designerMetadata.get(FORM_META);
			Object formIsv = formMeta.get("Isv");
			// The db route comes from the first form item, so ITEMS must be non-empty; it is
			// cached below for getCanSwitchFieldTypes, which falls back to the entity metadata
			// when this value is blank.
			dbRoute = (String) ((List<Map>) formMeta.get(ITEMS)).get(0).get(DB_ROUTE);
			this.getPageCache().put(FORM_ISV, StringUtils.isBlank(formIsv) ? "" : formIsv.toString());
			this.getPageCache().put(MERGE_VERSION,(String)designerMetadata.get(MERGE_VERSION));
			modelType = (String) designerMetadata.get("modelType");
			this.getPageCache().put("modelType", modelType);
			// These extra keys become part of the snapshot and therefore of the baseline that
			// saveData compares against.
			designerMetadata.put("subSystem", 1);
			designerMetadata.put("isv", ISVService.getISVInfo().getId());
			// 直接使用formId无法获取到bizappid
			String bizappId = (String) this.getView().getFormShowParameter().getCustomParam(BIZ_APPID);
			if (StringUtils.isBlank(bizappId)) {
				bizappId = this.getAppIdByFormId(id);
			}
			this.getView().setVisible(false,
					new String[] {PUBLISH});
			designerMetadata.put("appNum", AppReader.getAppNumberById(bizappId));
			designerMetadata.put(BIZ_APPID, bizappId);
			this.getPageCache().put(BIZ_APPID, bizappId);
			Map<String, Object> formData = new HashMap<String, Object>();
			formData.put("id", FORM_META);
			Object formName = designerMetadata.get("caption");
			formData.put("name", String.valueOf(formName));
			formData.put("isPC", true);
			formData.put(DATA, designerMetadata);
			formData.put("type", "表单");

			Map<String, Object> immutableCtx = new HashMap<>();
			Map<String, Object> expressDesignMeta = ExpressDesignMetaHelper.getExpressDesignMeta(ENTITY_META, null);
			immutableCtx.put(EXPRESSION, expressDesignMeta);
			
			// Both lists are built from one parameter map, changing only the tab between the two
			// calls, with an empty search value, so the client gets current-app and other-app
			// reference candidates up front.
			Map<String, Object> refBillData = new HashMap<>();
			List<JSONObject> list = new ArrayList<>();
			Map<String, Object> param = new HashMap<>(2);
			param.put("tab", "currentApp");
			param.put("value", "");
			JSONObject currentData = NcEntityTypeUtil.buildRefBillData(param, bizappId);
			list.add(currentData);
			param.put("tab", "otherApp");
			JSONObject otherData = NcEntityTypeUtil.buildRefBillData(param, bizappId);
			list.add(otherData);
			refBillData.put("refBillData", list);
			
			IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
			// Argument order for the client open method is model type, a flag, the form data
			// wrapper, the immutable expression context and the reference data.
			proxy.invokeControlMethod(this.getDesignerKey(), "open",
					new Object[] { modelType, true, formData, immutableCtx, refBillData });
			// localeItems is taken out of the metadata after the open call and cached on its own;
			// saveData reattaches it to the content it saves, and the snapshot written below no
			// longer includes it.
			this.getPageCache().put("localeItems",
					SerializationUtils.toJsonString(designerMetadata.remove("localeItems")));
			this.getPageCache().put(DB_ROUTE, dbRoute);
			// Entity id comes from the form meta's EntityId; the entity model type prefers the
			// entity meta's modelType and falls back to the form's, for example a missing entity
			// modelType yields the form's value.
			String entityId = ((Map<String, Object>) designerMetadata.get(FORM_META)).get("EntityId").toString();
			String entityModelType = modelType;
			if(designerMetadata.get(ENTITY_META) !=null) {
				entityModelType = ((Map<String,Object>)designerMetadata.get(ENTITY_META)).getOrDefault("modelType", modelType).toString();
			}
			
			this.getPageCache().put("entityModelType", entityModelType);
			this.getPageCache().put(ENTITY_ID, entityId);
			this.getView().setVisible(false, new String[] { "back" });
			// Clears any designer entry left in the page cache before the fresh snapshot is
			// stored.
			this.getPageCache().remove(DESIGNER);
			// This snapshot is what getDeletedFieldKeys diffs the next save against;
			// analyseSaveResult replaces it after each successful save.
			this.getPageCache().put("oldmetadata", SerializationUtils.toJsonString(designerMetadata));
			if (!designerMetadata.isEmpty()) {
				this.resourceCheck(designerMetadata);
			}
			switchPreviewLang(RequestContext.get().getLang().toString());
			// The window caption is set on the client as the prefix followed by the form caption,
			// e.g. a caption of Orders gives the prefix plus Orders.
			String caption = String.format("配置：%s", designerMetadata.get("caption"));
			getView().executeClientCommand("setCaption",new Object[]{caption});
		} else {
			throw new KDBizException("formId is empty");
		}
		
	}
	
	/**
	 * For every entity item that has both a display list and a referenced form id, keeps only the
	 * comma-separated properties that still exist on that form, e.g. "name,phone,age" with age
	 * removed becomes "name,phone"; the map is edited in place.
	 */
	private void clearInvalidRefProp(Map<String, Object> designerMetadata){
		Map<String,Object> entityMeta = (Map<String, Object>) designerMetadata.get(ENTITY_META);
		List<Map<String, Object>> items = (List<Map<String, Object>>)entityMeta.get(ITEMS);
		items.forEach(item->{
			if(item.containsKey(PROPS_DISPLAY) && item.containsKey(BillEntityId)){
				String propsDisplay = (String) item.get(PROPS_DISPLAY);
				String[] props = propsDisplay.split(",");
				List<String> validProps = new ArrayList<>(props.length);
				// If the referenced form cannot be loaded the error is logged and the lambda
				// returns, so only this item is skipped and keeps its original display list while
				// later items are still processed.
				try {
					MainEntityType dt = EntityMetadataCache.getDataEntityTypeById((String) item.get(BillEntityId));

					for (String prop : props) {
						if(NcEntityTypeUtil.existProperty(dt, prop)){
							validProps.add(prop);
						}
					}
				} catch (KDException e) {
					log.error(e);
					return;
				}
				item.put(PROPS_DISPLAY, String.join(",",validProps));
			}
		});
	}
	
	/**
	 * Only the save, preview and save-and-visit keys act here; the other registered button keys
	 * fall through to the default branch and do nothing.
	 */
	@Override
	public void click(EventObject evt) {
		Button btn = (Button) evt.getSource();
		switch (btn.getKey()) {
		case SAVE: {
			this.saveData(false);
			break;
		}
		case PREVIEW: {
			this.doPcPreview();
			break;
		}
		case SAVE_AND_VISIT: {
			this.doSaveAndVisit();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The bar key is lowercased with an English locale so mixed-case keys still match the
	 * lowercase constants; the preview, pc_preview and mobile_preview actions all go through
	 * doPcPreview.
	 */
	@Override
	public void designerBarClick(DesignerBarEvent e) {
		if (DesignerBarAction.Click == e.getActionId()) {
			String barItemKey = e.getBarItemKey().toLowerCase(Locale.ENGLISH);
			switch (barItemKey) {
			case SAVE:
				this.saveData(false);
				break;
			case PREVIEW:
				this.doPcPreview();
				break;
			case SAVE_AND_VISIT:
				this.doSaveAndVisit();
				break;
			case PC_PREVIEW:
				this.doPcPreview();
				break;
			case MOBILE_PREVIEW:
				this.doPcPreview();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves in preview mode first and only opens the preview when that save succeeds; the id read
	 * afterwards is the one analyseSaveResult just cached from the saved form meta.
	 */
	private void doPcPreview() {
		boolean saveSuccess = this.saveData(true);
		if (saveSuccess) {
			String id = this.getPageCache().get("id");
			String domainContextUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
			// The preview URL has the form "<domain
			// context>?formId=bos_nocode_preview&targetFormId=<id>" and is handed to the designer
			// control's showPreview method rather than opened as a page.
			String url = String.format("%s?formId=%s&%s=%s",domainContextUrl,BOS_NOCODE_PREVIEW, TARGET_FORM_ID, id);
			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			clientViewProxy.invokeControlMethod(this.getDesignerKey(), "showPreview", url);
		}
	}
	
	/**
	 * Performs a normal save and, only on success, opens the form's runtime page at "<domain
	 * context>/nocode/<app id>/detail/<form id>" using the cached app id and form id.
	 */
	private void doSaveAndVisit() {
		boolean saveSuccess = this.saveData(false);
		if (saveSuccess) {
			String bizappId = this.getPageCache().get(BIZ_APPID);
			String id = this.getPageCache().get("id");
			String domainContextUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
			String url = String.format("%s/nocode/%s/detail/%s",domainContextUrl,bizappId, id);
			this.getView().openUrl(url);
		}
	}

	//在发布动作进行跟保存动作一样的校验
	private boolean resourceCheck(Map<String, Object> content) {
		// Blank current ISV becomes the KINGDEE constant, and a blank form ISV inherits it only in
		// that case; the check passes when isDeveloper is explicitly false or both ISVs are equal,
		// e.g. blank and blank pass, while current "abc" against a blank form ISV fails.
		String currentIsv = ISVService.getISVInfo().getId();
		if(StringUtils.isBlank(currentIsv)){
			currentIsv = KINGDEE;
		}
		String metadataIsv = this.getPageCache().get(FORM_ISV);
		if(KINGDEE.equalsIgnoreCase(currentIsv) && StringUtils.isBlank(metadataIsv)){
			metadataIsv = currentIsv;
		}
		// 非开发者直接校验通过
		Boolean isDeveloper = (Boolean) content.get("isDeveloper");
		// A null isDeveloper does not pass here; it falls through to the ISV comparison.
		if (null != isDeveloper && !isDeveloper) {
			return true;
		}
		// 表单isv与当前isv一致则校验通过
		if(StringUtils.equals(currentIsv, metadataIsv)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the final save succeeded; fromPreview is passed through to both
	 * NoCodeDesignerData saves and to analyseSaveResult.
	 */
	private boolean saveData(boolean fromPreview) {
		NoCodeFormDesigner designer = this.getControl(NO_CODE_FORM_DESIGNER);
		Map<String, Object> content = designer.getContent();
		// A failed precheck returns before any content is changed, so nothing below runs.
		if (!this.saveDataCheck(content)) {
			return false;
		}
		// Legacy reference field types are normalised in the content before the model type is
		// filled in and before the diff, so deleted-field detection sees the canonical type names.
		fixupContent(content);
	
		String modelType = (String) content.get("modelType");
		Map<String, Object> formMetaContent = (Map<String, Object>) content.get(FORM_META);
		// The form meta's ModelType is only filled when absent, taking the top-level modelType of
		// the content.
		if (formMetaContent.get(MODEL_TYPE_U) == null) {
			formMetaContent.put(MODEL_TYPE_U, modelType);
		}

		NoCodeDesignerData designerData = new NoCodeDesignerData();
		
		// The snapshot may be absent from the page cache; cacheFallback then reloads it from
		// storage and re-caches it.
		String oldContent = this.getPageCache().get("oldmetadata");
		//fallback to old mode
		if (Objects.isNull(oldContent)) {
			oldContent = this.cacheFallback();
		}

		// localeItems was cached separately at load time and is put back into the content here
		// before saving.
		Map<String, Object> allLocaleData = (Map<String, Object>) SerializationUtils
				.fromJsonString(this.getPageCache().get("localeItems"), Map.class);
		content.put("localeItems", allLocaleData);
		
		//这几个参数不能发布
		Boolean isTemplate = (Boolean) content.remove(SAVEASTEMPLATE);
		Map<String, Object> templateConfig = (Map<String, Object>) content.remove(TEMPLATECONFIG);
	
		Map<String, Object> oldContentMap = (Map<String, Object>) SerializationUtils.fromJsonString(oldContent,Map.class);
		// delete ref bill relationship when deleted.
		List<String> refBillKeys = new ArrayList<>();
		// Associations of deleted multi-reference fields are removed before the form itself is
		// saved, so this step has already run even when the save below fails.
		List<Map<String, Object>> deletedKeys = getDeletedFieldKeys(content, oldContentMap);
		for (Map<String, Object> item : deletedKeys) {
			String fieldType = item.get(TYPE) == null ? "" : item.get(TYPE).toString();
			if (StringUtils.isNotBlank(fieldType) && fieldType.equals(NOCODE_MUL_REF_BILL_FIELD)) {
				refBillKeys.add((String) item.get("Key"));
			}
		}
		if (!refBillKeys.isEmpty()) {
			AssociationServiceHelper.deleteAssociations(this.getEntityId(), refBillKeys);
		}
		// The snapshot is parsed into a map and passed as the old content so the designer data
		// save can compare old and new.
		Map<String, Object> result = designerData.save(content, oldContentMap, fromPreview);
		// 生成模板信息的元数据
		if ((boolean) result.get(KEY_SUCCESS) && isTemplate != null && isTemplate) {
			// The template path reloads the just-saved form by its id in the request language,
			// gives the copy a new URL-friendly id and the template application's id on both form
			// and entity.
			String sourceId = (String) content.get("id");
			String id = FormMetaUtil.genIdUrlFriendly();
			String lang = RequestContext.get().getLang().toString();
			Map<String, Object> metadata = MetadataDao.loadDesignerMetadata(sourceId, lang);

			FormMetadata formMeta = designerData.generateTemplateMeta(metadata, id);
			String bizappId = NoCodeTemplateUtil.queryFormTemplateAppId();
			formMeta.setBizappId(bizappId);
			formMeta.getEntityMetadata().setBizappId(bizappId);

			// The copy is built in zh_CN, then stripped by setUpTemplate and saved as a new form;
			// its result replaces the form's result, so the reported outcome is that of the
			// template save.
			Map<String, Object> copy = formMeta.buildDesignMeta("zh_CN");

			setUpTemplate(isTemplate, templateConfig, sourceId, copy);
			result = designerData.save(copy, true, fromPreview);
		}
		// The original content, not the template copy, is passed on, so the refreshed snapshot and
		// cached id and number stay those of the edited form.
		return analyseSaveResult(content, result, fromPreview, isTemplate);
	}



	/**
	 * Returns the old top-level entity items whose Key is no longer present among the new items,
	 * e.g. old keys A, B, C against new A, C give [B]; items with a ParentId are never returned.
	 */
	private List<Map<String, Object>> getDeletedFieldKeys(Map<String, Object> content,
			Map<String, Object> oldContent) {

		Map<String, Object> oldEntityMeta = (Map<String, Object>) oldContent.get(ENTITY_META);
		Map<String, Object> entityMeta = (Map<String, Object>) content.get(ENTITY_META);

		List<Map<String, Object>> oldItems = (List<Map<String, Object>>) oldEntityMeta.get(ITEMS);
		List<Map<String, Object>> items = (List<Map<String, Object>>) entityMeta.get(ITEMS);
		return oldItems.stream()
				// 过滤分录字段，新建保存的分录字段和旧表单的分录字段key不一样，会出现key值变化问题
				.filter(oldItem -> !oldItem.containsKey("ParentId"))
				.filter(oldItem -> items.stream().noneMatch(item -> item.get("Key").equals(oldItem.get("Key"))))
				.collect(Collectors.toList());
	}

	/**
	 * Rewrites every item whose type starts with "NoCodeMulRefBillField_" to the canonical type
	 * and fills a missing BillEntityIdEx or PropsDisplay from the editor default of the matching
	 * property in the domain model; the content map is edited in place.
	 */
	private void fixupContent(Map<String, Object> content) {
		Map<String, Object> em = (Map<String, Object>) content.get(ENTITY_META);
		List<Map<String, Object>> entityItems = (List<Map<String, Object>>) em.get(ITEMS);
		List<Map<String, Object>> bizFieldItems = entityItems.stream()
				.filter(i -> i.get(TYPE) != null && ((String) i.get(TYPE)).startsWith("NoCodeMulRefBillField_"))
				.collect(Collectors.toList());
		// 对旧参数兼容处理
		if (!bizFieldItems.isEmpty()) {
			// The domain model is fetched once per call, and only when at least one legacy item
			// exists.
			String entityId = this.getPageCache().get(ENTITY_ID);
			DomainModelType noCodeDomainModelType = getNoCodeDomainModelType(entityId);
			for (Map<String, Object> entityItem : bizFieldItems) {
				// The original suffixed type is read before being overwritten on the next line
				// because it is the element type id looked up below.
				String type = (String) entityItem.get(TYPE);
				entityItem.put(TYPE, NOCODE_MUL_REF_BILL_FIELD);
				// Items that already carry both values only get the type renamed and need no
				// domain model lookup.
				if (entityItem.get(BillEntityIdEx) != null && entityItem.get(PropsDisplay) != null) {
					continue;
				}
				// 如果是旧字段，获取默认参数
				ElementType elementType = noCodeDomainModelType.getElementType(type);
				// An unknown legacy type aborts the whole save with a business exception naming
				// the item, before anything is written.
				if (elementType == null) {
					String errorMsg = String.format(
							ResManager.loadKDString("“%s”中的属性“关联其他表单”已被删除", "NoCodeRefBillField_BillEntityId_Is_InValid",
									"nocode_system", new Object[0]),
							entityItem.get("Name"));
					throw new KDBizException(errorMsg);
				}
				if (entityItem.get(BillEntityIdEx) == null) {
					Optional<Property> firstBillEntityIdExProperty = elementType.getProperties().stream()
							.filter(p -> NoCodeFormDesignerPlugin.BillEntityIdEx.equalsIgnoreCase(p.getPropertyName()))
							.findFirst();
					if (firstBillEntityIdExProperty.isPresent()) {
						Property property = firstBillEntityIdExProperty.get();
						Object defaultValue = property.getEditor().get(NoCodeFormDesignerPlugin.DEFAULT);
						if (defaultValue != null) {
							entityItem.put(BillEntityIdEx, defaultValue);
							// The default is written to both BillEntityIdEx and BillEntityId so
							// the two keys agree; a null default leaves both unset.
							entityItem.put(BillEntityId, defaultValue);
						}
					}
				}
				if (entityItem.get(PropsDisplay) == null) {
					Optional<Property> firstPropsDisplayProperty = elementType.getProperties().stream()
							.filter(p -> NoCodeFormDesignerPlugin.PropsDisplay.equalsIgnoreCase(p.getPropertyName()))
							.findFirst();
					if (firstPropsDisplayProperty.isPresent()) {
						Property property = firstPropsDisplayProperty.get();
						Object defaultValue = property.getEditor().get(NoCodeFormDesignerPlugin.DEFAULT);
						if (defaultValue != null) {
							entityItem.put(PropsDisplay, defaultValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Calls the getNoCodeDomainModel service of nocode_sys with "NoCodeModel" and the form id,
	 * receives JSON, and deserialises it with a DcJsonSerializer bound to the domain model entity
	 * types and the current locale.
	 */
	private DomainModelType getNoCodeDomainModelType(String targetFormId) {
		String modelTypeStr = (String) DispatchApiServiceHelper.invokeApiService(
				"kd.bos.nocode.servicehelper", "nocode_sys",
				NoCodeDesignMetadataService.class.getSimpleName(), "getNoCodeDomainModel",
				new Object[] { "NoCodeModel", targetFormId });
		Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(modelTypeStr, Map.class);

		List<IDataEntityType> dts = DomainModelType.getDomainModelTypeEntityTypes();
		DcJsonSerializer jser = new DcJsonSerializer(dts);
		String locale = Lang.get().getLocale().toString();
		jser.getBinder().setLCId(locale);
		return (DomainModelType) jser.deserializeFromMap(map, null);
	}

	/**
	 * Rebuilds the cache entries afterBindData would have written and returns the snapshot JSON,
	 * without opening the client; unlike afterBindData it keeps localeItems in the snapshot and
	 * does not cache the db route, entity id or entity model type.
	 */
	private String cacheFallback() {
		String id = this.getPageCache().get("id");
		if (id != null) {
			String oldFormNum = FormMetaUtil.getFormNumberById(id);
			this.getPageCache().put(CACHE_KEY_OLD_FORM_NUM, oldFormNum);
			// 在插件中获取请求的上下文对象
			Map<String, Object> designerMetadata = MetadataDao.loadDesignerMetadata(id,
					RequestContext.get().getLang().toString());
			clearInvalidRefProp(designerMetadata);
			Map<String, Object> formMeta = (Map<String, Object>) designerMetadata.get(FORM_META);
			Object formIsv = formMeta.get("Isv");
			this.getPageCache().put(FORM_ISV, StringUtils.isBlank(formIsv) ? "" : formIsv.toString());
			this.getPageCache().put(MERGE_VERSION,(String)designerMetadata.get(MERGE_VERSION));
			String modelType = (String) designerMetadata.get("modelType");
			this.getPageCache().put("modelType", modelType);
			designerMetadata.put("subSystem", 1);
			designerMetadata.put("isv", ISVService.getISVInfo().getId());
			// 直接使用formId无法获取到bizappid
			String bizappId = (String) this.getView().getFormShowParameter().getCustomParam(BIZ_APPID);
			if (StringUtils.isBlank(bizappId)) {
				bizappId = this.getAppIdByFormId(id);
			}
			designerMetadata.put("appNum", AppReader.getAppNumberById(bizappId));
			designerMetadata.put(BIZ_APPID, bizappId);
			this.getPageCache().put(BIZ_APPID, bizappId);
			String oldContent = SerializationUtils.toJsonString(designerMetadata);
			this.getPageCache().put("oldmetadata", oldContent);
			return oldContent;
		} else {
			throw new KDBizException("formId is empty");
		}
	}

	/**
	 * 保存前预校验
	 */
	private boolean saveDataCheck(Map<String, Object> content) {
		// A deploy in progress stops the save with an error notification; an empty content map or
		// a failed resourceCheck returns false without any message.
		if (EnvTypeHelper.isDeploying()) {
			String errorMsg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试",
					"FormDesignerPlugin_31", BOS_DESIGNER_PLUGIN, new Object[0]);
			this.getView().showErrorNotification(errorMsg);
			return false;
		}
		if (content.isEmpty() || !this.resourceCheck(content)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Prepares a designer copy for saving as a template: table names are removed from the first
	 * entity and form items, from attachment and entry items and from attachment form items, and
	 * reference bindings are stripped except those to bos_user and bos_adminorg.
	 */
	private void setUpTemplate(Boolean isTemplate, Map<String, Object> templateConfig, String sourceId,
							   Map<String, Object> copy) {
		// 模板要把TableName属性删了 否则不可用
		Map<String, Object> em = (Map<String, Object>) copy.get(ENTITY_META);
		List<Map<String, Object>> entityItems = (List<Map<String, Object>>) em.get(ITEMS);
		// Index 0 of both item lists is taken to be the bill entity and bill form, so both lists
		// must be non-empty.
		Map<String, Object> noCodeBillEntity = entityItems.get(0);
		noCodeBillEntity.remove(TABLE_NAME);
		Map<String, Object> fm = (Map<String, Object>) copy.get(FORM_META);
		List<Map<String, Object>> formItems = (List<Map<String, Object>>) fm.get(ITEMS);
		Map<String, Object> noCodeBillForm = formItems.get(0);
		noCodeBillForm.remove(TABLE_NAME);

		// Reference fields bound to the user or admin-organisation forms keep their binding and
		// display list; every other reference field loses both id keys and PropsDisplay.
		for (Map<String, Object> entityItem : entityItems) {
			if (entityItem.containsKey(TYPE)
					&& (entityItem.get(TYPE).equals("NoCodeRefBillField")
							|| entityItem.get(TYPE).equals(NOCODE_MUL_REF_BILL_FIELD))
					&& (!"bos_user".equals(entityItem.get(BillEntityId))
							&& !"bos_adminorg".equals(entityItem.get(BillEntityId)))) {
				entityItem.remove(BillEntityIdEx);
				entityItem.remove(BillEntityId);
				entityItem.remove(PROPS_DISPLAY);
			}
			if (entityItem.containsKey(TYPE)
					&& (entityItem.get(TYPE).equals("NoCodeAttachmentUploadField")
							|| entityItem.get(TYPE).equals("NoCodeEntryEntity")))
				entityItem.remove(TABLE_NAME);
		}
		for (Map<String, Object> formItem : formItems) {
			if (formItem.containsKey(TYPE) && formItem.get(TYPE).equals("NoCodeAttachmentUploadFieldAp"))
				formItem.remove(TABLE_NAME);	
		}
		
		// templateConfig is written to directly, so a template save requires the client to have
		// sent a template configuration; the source form id is recorded in it.
		templateConfig.put("sourceId", sourceId);
		copy.put(TEMPLATECONFIG, templateConfig);
		copy.put(SAVEASTEMPLATE, isTemplate);

	}

	/**
	 * Reports a save result to the user and updates state: on success the snapshot, id and number
	 * are refreshed and background work is queued; on failure the error count is shown and errors
	 * are marked in the designer. Returns the success flag.
	 */
	private boolean analyseSaveResult(Map<String, Object> content, Map<String, Object> result, boolean fromPreview,
			Boolean isTemplate) {
		NoCodeFormDesigner designer = this.getControl(NO_CODE_FORM_DESIGNER);
		boolean success = (boolean) result.get(KEY_SUCCESS);
		if (success) {
			// The content just saved becomes the new baseline, so the next save's deleted-field
			// diff starts from it.
			this.getPageCache().put("oldmetadata", SerializationUtils.toJsonString(content));
			String openformId = (String) ((Map<String, Object>) content.get(FORM_META)).get("Key");
			Map<String, Object> formMeta = (Map<String, Object>) content.get(FORM_META);

			// id and number are taken from the saved form meta's Id and Key and written together
			// into the page cache, which doPcPreview and doSaveAndVisit read afterwards.
			Map<String, String> cacheValues = new HashMap<String, String>(NUMBER_OF_MAP);
			cacheValues.put("id", (String) formMeta.get("Id"));
			cacheValues.put(NUMBER, (String) formMeta.get("Key"));
			this.getPageCache().put(cacheValues);

			// 异步同步菜单名称并记录日志
			pool.execute(() -> {
				String formName = (String) formMeta.get("Name");
				String bizappId = this.getPageCache().get(BIZ_APPID);
				syncMenuName(bizappId, openformId, formName);
				this.buildLogInfo(openformId);
				this.writeLog((String) formMeta.get("Id"), openformId);
			}, RequestContext.get());

			// A warning still counts as success: it shows the returned message as a tip instead of
			// the success text, and both branches clear designer error markers with an empty list.
			if (Boolean.TRUE.equals(result.get("warning"))) {
				this.getView().showTipNotification((String) result.get(MESSAGE));
				this.showDesignerError(new ArrayList<>());
			} else {
				String successMsg = ResManager.loadKDString("发布成功","NoCodeFormDesignerPlugin_publish_success",BOS_NOCODE_FORMPLUGIN,new Object[0]);
				if (isTemplate!=null && isTemplate) {
					successMsg = ResManager.loadKDString("保存成功","NoCodeFormDesignerPlugin_save_success",BOS_NOCODE_FORMPLUGIN,new Object[0]);
				}
				this.getView().showSuccessNotification(successMsg);
				this.showDesignerError(new ArrayList<>());
			}
			return true;
		} else {
			List<ErrorInfo> errorList = (List<ErrorInfo>) result.get(ERRORS);
			this.getView().showErrorNotification(this.buildErrMsg(errorList));
			this.showDesignerError(errorList);
			return false;
		}
	}

	/**
	 * Sends errors grouped by item id to the designer; an empty list clears the markers. The JSON
	 * round trip turns ErrorInfo objects into plain maps before they are passed to the client.
	 */
	private void showDesignerError(List<ErrorInfo> errorList) {
		NoCodeFormDesigner designer = this.getControl(NO_CODE_FORM_DESIGNER);
		Map<String, List<ErrorInfo>> formatErrMsgMap = this.formatErrMsg(errorList);
		String strError = SerializationUtils.toJsonString(formatErrMsgMap);
		Map<String, Object> errorMap = (Map<String, Object>) SerializationUtils.fromJsonString(strError, Map.class);
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(designer.getKey(), "showDesignerError", errorMap);
	}

	/**
	 * Errors without an item id are grouped under the empty key, e.g. ids a, a, null give {"a":
	 * [e1, e2], "": [e3]}.
	 */
	private Map<String, List<ErrorInfo>> formatErrMsg(List<ErrorInfo> buildErrors) {
		return buildErrors.stream()
				.collect(Collectors.groupingBy(e -> Optional.ofNullable(e.getItemId()).orElse("")));
	}

	/**
	 * Finds the first app menu whose form id equals the form number ignoring case and renames it
	 * to the form name; no matching menu or an unchanged name ends without saving.
	 */
	private void syncMenuName(String bizappId, String openformId, String formName) {
		AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(bizappId);
		Optional<AppMenuElement> first = appMetadata.getAppMenus().stream()
				.filter(m -> openformId.equalsIgnoreCase(m.getFormId())).findFirst();
		if (!first.isPresent()) {
			return;
		}

		AppMenuElement appMenuElement = first.get();
		LocaleString name = appMenuElement.getName();
		// The comparison uses the LocaleString's toString and ignores case, so a name differing
		// only in case is left alone.
		if (formName.equalsIgnoreCase(name.toString())) {
			return;
		}
		name.setLocaleValue(formName);
		appMenuElement.setName(name);
		Map<String, Object> appSaveResult = AppMetaServiceHelper.save(appMetadata);
		// An empty save result is treated as success; otherwise a false success flag shows the
		// message, from the pool thread that runs this method.
		if (appSaveResult.size() > 0 && !Boolean.parseBoolean(appSaveResult.get(KEY_SUCCESS).toString())) {
			this.getView().showErrorNotification(appSaveResult.get(MESSAGE).toString());
		}
	}

	/**
	 * The full error list is logged as JSON at warn level while the user only sees the count, e.g.
	 * three errors give a message with 3.
	 */
	private String buildErrMsg(List<ErrorInfo> errorList) {
		log.warn("发布存在错误：{}", SerializationUtils.toJsonString(errorList));
		return String.format("存在有%s条错误，请修复后再发布", errorList.size());
	}

	/**
	 * Handles three theme events from the client: reading the user theme, setting it, and fetching
	 * theme CSS; unknown keys are ignored.
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		String key = e.getKey();
		String userIDStr = null;
		String themeIDStr = null;
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		switch (key) {
		// A non-numeric user id is logged and the event ends without any reply to the client.
		case GET_USER_THEME:
			userIDStr = RequestContext.get().getUserId();
			Long userID;
			try {
				userID = Long.parseLong(userIDStr);
			} catch (Exception ex) {
				log.error(ex);
				return;
			}
			Map<String, Object> theme = UserServiceHelper.getUserTheme(userID);
			clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getUserTheme", theme);
			break;
		case "setUserTheme":
			userIDStr = RequestContext.get().getUserId();
			themeIDStr = e.getEventArgs();
			try {
				userID = Long.parseLong(userIDStr);
			} catch (Exception ex) {
				log.error(ex);
				return;
			}
			Long themeID;
			// A theme argument that is not a number is logged and treated as 0, which sends the
			// raw string to the string overload; "12" uses the numeric overload, while a literal
			// "0" also takes the string path.
			try {
				themeID = Long.parseLong(themeIDStr);
			} catch (Exception ex) {
				log.error(ex);
				themeID = 0L;
			}
			if (themeID == 0L) {
				UserServiceHelper.setUserTheme(userID, themeIDStr);
			} else {
				UserServiceHelper.setUserTheme(userID, themeID);
			}
			Map<String, Object> result = new HashMap<>();
			result.put("themeNum", themeIDStr);
			// The chosen theme is cached as {"themeNum": argument} under "theme" plus the user id
			// in the bos application cache.
			AppCache.get("bos").put("theme" + userID, SerializationUtils.toJsonString(result));
			break;
		case "getThemeCSS":
			String themeNum = e.getEventArgs();
			// An empty theme number sends the error text to the client's getUserTheme method, not
			// getThemeCSS.
			if (StringUtils.isEmpty(themeNum)) {
				String errorMessage = ResManager.loadKDString("参数解析异常： 不存在参数 themeNum",
						"FormDesignerPlugin_21", BOS_DESIGNER_PLUGIN, new Object[0]);
				clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getUserTheme", errorMessage);
			} else {
				String css = UserServiceHelper.getThemeCSS(themeNum);
				clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getThemeCSS", css);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void keyDown(KeyPressArgs keys) {
		// ctrl + s 改为保存
		if (keys.isCtrlKey() && keys.getKeyCode() == 83) {
			this.saveData(false);
		}
	}

	/**
	 * Writes an application log entry for the saved form; it runs on the pool thread and has no
	 * catch, so a failure here prevents writeLog in the same task.
	 */
	private void buildLogInfo(String formId) {
		ILogService logService = ServiceFactory.getService(ILogService.class);
		String msg = ResManager.loadKDString("表单元数据保存成功","FormDesignerPlugin_22", BOS_DESIGNER_PLUGIN, new Object[0]);
		AppLogInfo logInfo = doBuildLogInfo(formId, msg);
		logService.addLog(logInfo);
	}

	/**
	 * The entry is attributed to the app numbered "ide"; the user id from the request context is
	 * parsed with Long.valueOf, so a non-numeric id throws.
	 */
	private AppLogInfo doBuildLogInfo(String formId, String msg) {
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		logInfo.setBizAppID(BizAppServiceHelp.getAppIdByAppNumber("ide"));
		logInfo.setBizObjID(formId);
		logInfo.setOrgID(RequestContext.get().getOrgId());
		logInfo.setOpTime(new Date());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		logInfo.setOpName(ResManager.loadKDString("保存表单元数据","FormDesignerPlugin_23",BOS_DESIGNER_PLUGIN, new Object[0]));
		logInfo.setOpDescription(msg);
		return logInfo;
	}
	
	/**
	 * Records a form-design metadata log with a fresh global id; any failure is logged with its
	 * stack trace and not rethrown.
	 */
	private void writeLog(String formId, String formNumber){
		try {
			long fid = DB.genGlobalLongId();

			MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
			logService.addMetaLog(formId, formNumber, MetaLogType.FormDesign.getValue(), fid, MetaType.Form.getValue());
		} catch (Exception e) {
			log.error("保存元数据日志失败，err：" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
		
	}
	/**
	 * Builds a number of at most 25 characters when the input is longer: truncates, appends the
	 * tag and then the count when above 0, e.g. a 30-character number, tag "_ext" and count 12
	 * give the first 19 characters plus "_ext12"; a shorter number only gets the count appended.
	 */
	public String autoFormNumber(String formNumber, String tag, String formId,String masterId) {
		int formCounts = this.getExtFormCounts(formId,masterId);
		if (formNumber.length() <= MAX_FORM_NUMBER_LENGTH) {
			if (formCounts > 0) {
				formNumber = formNumber + formCounts;
			}
		} else {
			int tagLen = tag.length();
			formNumber = formNumber.substring(0, MAX_FORM_NUMBER_LENGTH - tagLen) + tag;
			if (formCounts > 0) {
				int iLen = String.valueOf(formCounts).length();
				formNumber = formNumber.substring(0, (MAX_FORM_NUMBER_LENGTH - tagLen - iLen)) + tag + formCounts;
			}

		}
		return formNumber;
	}

	/**
	 * Counts T_META_FORMDESIGN rows whose FMASTERID equals the given value, returning 0 when no
	 * row comes back.
	 */
	public int getExtFormCounts(String formId, String masterId) {
		// The handler returns the number of forms with this master id.
		String sql = String.format("select count(1) from %s where FMASTERID = ? ", "T_META_FORMDESIGN");
		SqlParameter[] params = new SqlParameter[1];
		// 未传masterId时按formId查询
		if(StringUtils.isBlank(masterId)){
			params[0] = new SqlParameter(":FMASTERID", java.sql.Types.VARCHAR, formId);
		}else{
			params[0] = new SqlParameter(":FMASTERID", java.sql.Types.VARCHAR, masterId);
		}
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Integer>() {
            @Override
            public Integer handle(ResultSet result) throws SQLException {
                int isvcount = 0;
                if (result.next()) {
                    isvcount = result.getInt(1);
                }
                return isvcount;
            }
        });
	}
	/**
	 * Serves three property pickers: reference form selection as a tree or list, the referenced
	 * form's displayable properties, and the input-form tree; any other property name throws
	 * IllegalStateException, so a new clickable property needs its own branch here.
	 */
	@Override
	public void click(PropertyEvent e) {
		String propertyName = e.getPropertName();
		Map<String, Object> param = e.getParam();
		String bizappId = this.getPageCache().get(BIZ_APPID);
		String entityId = this.getPageCache().get(ENTITY_ID);
		if (BILL_ENTITY_ID_EX.equalsIgnoreCase(propertyName)) {
			// 绑定单据数据的属性
			if (param.get("showTree") != null && param.get("showTree").toString().equals("true")) {
				// 构建树型列表
				String parentId = param.get("parentId") == null ? null : param.get("parentId").toString();
				// Both values are passed as strings or null, and the tree is built for the cached
				// app id.
				String ignoreCosmicForm = param.get("ignoreCosmicForm") == null ? null
						: param.get("ignoreCosmicForm").toString();
				NoCodeTreeNode root = NcEntityTypeUtil.buildRefBillTreeData(bizappId, parentId, ignoreCosmicForm);
				IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
				clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setRefBillTreeData", root);
			} else {
				// 构建列表
				JSONObject data = NcEntityTypeUtil.buildRefBillData(param, bizappId);
				IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
				clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_REF_BILL_DATA, data);
			}
		} else if (PROPS_DISPLAY.equalsIgnoreCase(propertyName)) {
			// The display list is built for the real form id resolved from BillEntityIdEx; a blank
			// result sends nothing and shows no message.
			String billEntityId = (String) param.get(BillEntityIdEx);
			billEntityId = NcEntityTypeUtil.getRealBillEntityId(billEntityId);
			String itemKey = (String) param.get(ITEM_KEY);
			if (StringUtils.isNotBlank(billEntityId)) {
				// 需要判断是否还存在
				boolean valid = this.isBillEntityIdValid(billEntityId);
				if (valid) {
					JSONArray data = this.buildRefPropDisplayData(billEntityId,itemKey);
					IClientViewProxy clientViewProxy = this.getView()
							.getService(IClientViewProxy.class);
					clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_REF_PROP_DISP, data);
				}else{
					String errorMsg = String.format(ResManager.loadKDString("当前字段中的属性“%s”已被删除","NoCodeRefBillField_BillEntityId_Is_InValid","nocode_system",new Object[0]),"关联其他表单");
					this.getView().showErrorNotification(errorMsg);
				}
			}
		}else if (PROPS_INPUT_FORM.equalsIgnoreCase(propertyName)) {
			// The input-form tree is rooted at the form being designed, which must still exist as
			// stored entity metadata.
			if (StringUtils.isNotBlank(entityId)) {
				// 需要判断是否还存在
				boolean valid = this.isBillEntityIdValid(entityId);
				if (valid) {
					NoCodeTreeNode root = buildInputFormList(entityId);
					IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
					clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_INPUT_FORM, root);
				}else{
					String errorMsg = String.format(ResManager.loadKDString("当前字段中的属性“%s”已被删除","NoCodeRefBillField_BillEntityId_Is_InValid","nocode_system",new Object[0]),"录入表单记录");
					this.getView().showErrorNotification(errorMsg);
				}
			}
		}else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Builds the input-form tree: the current form and two levels of its single reference fields
	 * are grafted into the app's reference tree in place of the current form's node, with the user
	 * and admin-organisation nodes removed.
	 */
	private NoCodeTreeNode buildInputFormList(String entityId) {
 		NoCodeTreeNode root = new NoCodeTreeNode("当前表单", "$" + entityId, null, new ArrayList<>());
 		this.queryChildren(root);
 		
 		// Children are expanded once more, so the tree reaches two reference hops below the
 		// current form and no further.
 		root.getChildren().forEach(this::queryChildren);
 		String bizappId = this.getPageCache().get(BIZ_APPID);

		NoCodeTreeNode ret = NcEntityTypeUtil.buildRefBillTreeData(bizappId, null, "true");
		// Only top-level nodes with these values are removed; deeper nodes are untouched.
		ret.getChildren().removeIf(n -> n.getValue().equals("bos_user"));
		ret.getChildren().removeIf(n -> n.getValue().equals("bos_adminorg"));
		// 仅替换掉当前表单节点
		Optional<NoCodeTreeNode> first = ret.getChildren().stream().filter(s -> s.getValue().equals(bizappId)).findFirst();		
		// When the app node or the current form's node is not found, the tree is returned without
		// the grafted branch.
		if (first.isPresent()) {
			NoCodeTreeNode node = first.get();
			for (int i = 0; i < node.getChildren().size(); i++) {
				if (node.getChildren().get(i).getValue().equals(entityId)) {
					node.getChildren().set(i, root);
					break;
				}
			}
		}
 		//前端不能多选选中
		ret.setSelectable(false);
 		// The root and its direct children are not selectable; deeper nodes keep their own flags.
 		ret.getChildren().forEach(n->n.setSelectable(false));
 		return ret;
	}

	/**
	 * Appends one child per single-select reference field of the form named by the node's path,
	 * taking the last dotted segment without its bracket part or "$", e.g. "$100.200[f1]" loads
	 * form 200 and "$100" loads 100; a form without metadata adds nothing.
	 */
	private void queryChildren(NoCodeTreeNode root) {
		String path = root.getValue();
		String formId = path;
		if (formId.contains(".")) {
			String[] split = path.split("\\.");
			formId = split[split.length - 1];
		}
		if (formId.contains("[")) {
			formId = formId.substring(0, formId.indexOf('['));
		}
		if (formId.contains("$")) {
			formId = formId.replace("$", "");
		}
		Map<String, Object> meta = MetadataDao.loadDesignerMetadata(formId);
		if (meta == null) {
			return;
		}
		Map<String,Object> entityMeta = (Map<String, Object>) meta.get(ENTITY_META);
		List<Map<String, Object>> items = (List<Map<String, Object>>)entityMeta.get(ITEMS);
		// Ids of entry entities are collected first so fields inside an entry are excluded below.
		Set<Object> entryIds = items.stream().filter(i->i.get(TYPE).equals("NoCodeEntryEntity")).map(i -> i.get("Id")).collect(Collectors.toSet());
		// Kept are top-level reference fields with Multi absent or "0", a BillEntityId, and a
		// target other than bos_user or bos_adminorg.
		List<Map<String, String>> refFields = items.stream()
				// 过滤分录id
				.filter(i->!i.containsKey("ParentId") || !entryIds.contains(i.get("ParentId")))
				.filter(i -> i.get(TYPE).equals("NoCodeRefBillField") || i.get(TYPE).equals(NOCODE_MUL_REF_BILL_FIELD))
				.filter(i -> i.getOrDefault(MULTI, "0").equals("0"))
				.filter(i -> i.containsKey(BillEntityId))
				.filter(i -> !i.get(BillEntityId).equals("bos_user"))
				.filter(i -> !i.get(BillEntityId).equals("bos_adminorg"))
				.map(i -> Maps.of("ref", (String)i.get(BillEntityIdEx), "field", (String)i.get("Key"),
						"name", (String)i.get("Name")))
				.collect(Collectors.toList());
		for (Map<String, String> map : refFields) {
			String ref = map.get("ref");
			if (StringUtils.isEmpty(ref)) {
				continue;
			}
			String fieldName = map.get("name");
			// A comma-separated reference value uses its second part as the form id, e.g. "a,b"
			// resolves to b.
			if (ref.contains(",")) {
				ref = ref.split(",")[1];
			}
			try {
				MainEntityType dt = EntityMetadataCache.getDataEntityType(ref);
				String formName = dt.getDisplayName().getLocaleValue();
				StringBuilder name = new StringBuilder();
				name.append("[").append(formName).append("]").append(fieldName);
				// The child value extends the parent path, e.g. parent "$100" and field f1 on form
				// 200 give "$100.200[f1]", which is what queryChildren and doCall parse back.
				String value = root.getValue() + "." + ref + "[" + map.get("field") + "]";
				NoCodeTreeNode node = new NoCodeTreeNode(name.toString(), value, root.getValue(), new ArrayList<>());
				root.getChildren().add(node);
			} catch (Exception e) {
				log.error(e);
				continue;
			}
		}
	}

	/**
	 * Lists the referenced form's columns as key and caption pairs and then lets ListConfigUtils
	 * add extra fields, which happens even when no columns were found.
	 */
	private JSONArray buildRefPropDisplayData(String billEntityId, String itemKey) {
		JSONArray data = new JSONArray();
		String entityId = this.getPageCache().get(ENTITY_ID);
		List<ShowColumnInfo> showColumns = NcEntityTypeUtil.buildRefBillPropsData(billEntityId);
		if(showColumns != null && !showColumns.isEmpty()){
			for (ShowColumnInfo showColumn : showColumns) {
				if(billEntityId.equalsIgnoreCase(entityId) && StringUtils.isNotBlank(itemKey) && itemKey.equalsIgnoreCase(showColumn.getId())){
					//关联当前表单不显示当前自己的字段
					continue;
				}
				DispProp dispProp = new DispProp();
				dispProp.setProperyKey(showColumn.getId());
				dispProp.setPropertyCaption(showColumn.getCaption());
				data.add(dispProp);
			}
		}
		ListConfigUtils.addExtraFieldsForRefBill(billEntityId, data);
		return data;
	}

	/**
	 * A form id is treated as valid when entity metadata can be read for it.
	 */
	private boolean isBillEntityIdValid(String billEntityId) {
		AbstractMetadata refMeta = MetadataDao.readMeta(billEntityId, MetaCategory.Entity);
		return refMeta != null;
	}

	/**
	 * Tab selection is not supported and throws if it is ever raised.
	 */
	@Override
	public void tabSelected(TabSelectEvent evt) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The three action checks are independent ifs, each matched ignoring case, and each answers
	 * the designer through its own client method.
	 */
	@Override
	public void doCall(DesignerCallEvent e) {
		// The parameter is a flat list of field key and client type pairs; an empty list gets no
		// reply.
		if (CALL_ACTION_CAN_SWITCH_FIELD_TYPES.equalsIgnoreCase(e.getActionId())) {
			List<String> fieldKeys = (List<String>) e.getParam();
			if (!fieldKeys.isEmpty()) {
				Map<String, List<String>> ret = getCanSwitchFieldTypes(fieldKeys);
				IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
				clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_SWITCH_FIELD_TYPES, ret);
			}
		}
		if (CALL_ACTION_GET_TRIGGER_PROCESS.equalsIgnoreCase(e.getActionId())) {
			String entityId = this.getEntityId();
			List<Map<String, Object>> ret = NoCodeWorkflowServiceUtil.getProcessesByEntityNumber(entityId);
			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_TRIGGER_PROCESS, ret);
		}

		// The target is a node value from the input-form tree, reduced to a form id before its
		// metadata is loaded and sent back.
		if (CALL_ACTION_GET_INPUT_CONTENT.equalsIgnoreCase(e.getActionId())) {
			// 查看当前表单录入内容
			// 获取参数
			String target = (String) e.getParam();
			if(StringUtils.isEmpty(target)){
				String errorMsg = String.format(ResManager.loadKDString("当前字段中的属性“%s”不可为空","NoCodeRefBillField_BillEntityId_Is_InValid","nocode_system",new Object[0]),"录入表单记录");
				this.getView().showErrorNotification(errorMsg);
				return;
			}
			// A dotted path keeps its last segment and drops its bracket part, e.g. "$100.200[f1]"
			// becomes "200"; a plain "$100" only loses the "$" below.
			if (target.contains(".")) {
				String[] split = target.split("\\.");
				target = split[split.length - 1];
				target = target.substring(0, target.indexOf('['));
			}
			if (target.contains("$")) {
				target = target.replace("$", "");
			}
			// 需要判断是否还存在
			boolean valid = this.isBillEntityIdValid(target);
			if (valid) {
				// 获取表单元数据
				Map<String, Object> metadata = MetadataDao.loadDesignerMetadata(target);
				final IClientViewProxy clientViewProxy = this.getView()
						.getService(IClientViewProxy.class);
				clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SET_INPUT_CONTENT, metadata);
			}else{
				String errorMsg = String.format(ResManager.loadKDString("当前字段中的属性“%s”已被删除","NoCodeRefBillField_BillEntityId_Is_InValid","nocode_system",new Object[0]),"录入表单记录");
				this.getView().showErrorNotification(errorMsg);
				
			}
		}
	}

	/**
	 * For each field key, returns the element type ids the field may switch to: only
	 * same-compatibility types when its column already holds data, otherwise every other field
	 * type except date and number crossings; entry fields never get the rich text type.
	 */
	private Map<String, List<String>> getCanSwitchFieldTypes(List<String> fieldKeys) {
		int size = fieldKeys.size();
		// The list holds key and type pairs, so five entries give two pairs and the fifth is
		// ignored, while a single entry keeps size 1 and is read as a key with no client type.
		if (size > 1) {
			size = Math.floorDiv(size, 2);
		}
		Map<String, List<String>> ret = new HashMap<>(size);

		String entityId = this.getPageCache().get(ENTITY_ID);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		DomainModelType domainModelType = getNoCodeDomainModelType(entityId);
		
		// 获取表单数据库路由
		String dbRoute = this.getPageCache().get(DB_ROUTE);
		if (StringUtils.isBlank(dbRoute)) {
			dbRoute = entityMetadata.getDBRouteKey();
		}
		List<Entity<?, ?>> entities = entityMetadata.getEntitys();
		List<ElementType> allFieldElementTypes = getAllFieldElementTypes(domainModelType);
		for (int i = 0; i < size; i++) {
			String fieldKey = fieldKeys.get(i * 2);
			// The client type is optional per pair; when absent getElementTypeByField falls back
			// to the field's class name.
			String fieldTypeFromClient = fieldKeys.size() <= i * 2 + 1 ? null : fieldKeys.get(i * 2 + 1);
			Tuple<String, Field<?>> tableFieldInfo = getTableFieldInfo(fieldKey, entities);
			String tableName = tableFieldInfo.item1;
			Field<?> field = tableFieldInfo.item2;
			// Keys not found among the entity items get no entry at all in the result map.
			if (field == null) {
				continue;
			}
			List<String> theFldCanSwitchTypes = new ArrayList<>(10);
			// The data check queries the database once per field, so its cost grows with the
			// number of pairs.
			boolean existData = existBizValue(field, tableName, dbRoute);
			// 已经有业务数据的，不管字段属性，仅校验类型兼容性
			if (existData) {
				for (ElementType compatibleElementType : getCompatibleFieldElementTypes(field, fieldTypeFromClient,
						allFieldElementTypes)) {
					theFldCanSwitchTypes.add(compatibleElementType.getId());
				}
			} else {
				// 获取所有可以切换的字段类型，不包含自身类型
				for (ElementType fieldElementType : getAllOtherFieldElementTypes(field, fieldTypeFromClient,
						allFieldElementTypes)) {
					theFldCanSwitchTypes.add(fieldElementType.getId());
				}
			}
			// The rich text type is removed after the candidate list is built, whichever branch
			// produced it.
			boolean isEntryField = isEntryField(fieldKey, entityMetadata);
			if (isEntryField) {
				theFldCanSwitchTypes.removeIf(t -> t.equalsIgnoreCase("NoCodeRichTextField"));
			}
			ret.put(fieldKey, theFldCanSwitchTypes);
		}
		return ret;
	}
	
	/**
	 * True only when the field exists, has a parent id, and that parent resolves to an entry
	 * entity.
	 */
	private boolean isEntryField(String fieldKey, EntityMetadata entityMetadata) {
		Field<?> fieldByKey = entityMetadata.getFieldByKey(fieldKey);
		if (fieldByKey == null) {
			return false;
		}
		if (StringUtils.isBlank(fieldByKey.getParentId())) {
			return false;
		}
		EntryEntity entry = entityMetadata.getEntryById(fieldByKey.getParentId());
		if (entry != null) {
			return true;
		}
		return false;
	}

	/**
	 * Collects element types whose base type is "Field" from the general and then the business
	 * category, skipping ids that CommonConstants marks as non-implemented; a missing category
	 * contributes nothing.
	 */
	private static List<ElementType> getAllFieldElementTypes(DomainModelType domainModelType) {
		List<ElementType> result = new ArrayList<>(10);
		Category categoryGeneral = domainModelType.getCategories().stream()
				.filter(c -> CATEGORY_GENERAL_CONTENT.equalsIgnoreCase(c.getId())).findFirst().orElse(null);
		if (categoryGeneral != null) {
			for (ElementType elementType : categoryGeneral.getElementTypes()) {
				if (!"Field".equalsIgnoreCase(elementType.getBaseType())) {
					continue;
				}
				if (CommonConstants.isNonImplElement(elementType.getId())) {
					// 过滤掉非dynamicobject实现的元素
					continue;
				}
				result.add(elementType);
			}
		}
		Category categoryBiz = domainModelType.getCategories().stream()
				.filter(c -> CATEGORY_BIZ_CONTENT.equalsIgnoreCase(c.getId())).findFirst().orElse(null);
		if (categoryBiz != null) {
			for (ElementType elementType : categoryBiz.getElementTypes()) {
				if (!"Field".equalsIgnoreCase(elementType.getBaseType())) {
					continue;
				}
				if (CommonConstants.isNonImplElement(elementType.getId())) {
					// 过滤掉非dynamicobject实现的元素
					continue;
				}
				result.add(elementType);
			}
		}
		return result;
	}

	/**
	 * Matches the key ignoring case and returns the field with its table for that entity; the
	 * break ends only the inner loop, so a later entity with the same key replaces an earlier
	 * match, and no match yields two nulls.
	 */
	private Tuple<String, Field<?>> getTableFieldInfo(String fieldKey, List<Entity<?, ?>> entities) {
		String tableName = null;
		Field<?> field = null;
		for (Entity<?, ?> entity : entities) {
			List<EntityItem<?>> items = entity.getItems();
			for (EntityItem<?> item : items) {
				if (!fieldKey.equalsIgnoreCase(item.getKey())) {
					continue;
				}
				field = (Field<?>) item;
				tableName = field.getTableName(entity);
				break;
			}
		}
		return new Tuple<>(tableName, field);
	}

	/**
	 * Checks whether the field's column holds any business value: a missing table name, table
	 * schema, column list or column means false; a date range field checks its start date column,
	 * and attachment fields check their own table.
	 */
	private boolean existBizValue(Field<?> field, String tableName, String dbRoute) {
		if (StringUtils.isBlank(tableName)) {
			return false;
		}
		// 根据表名查询到表结构，是否存在字段（实体会切换字段类型）
		DbMetadataTable table = AlterTableUtil.getTableSchema(dbRoute, tableName, false);
		if (table == null || table.getColumns().isEmpty() || field == null) {
			return false;
		}
		String fieldName = field.getFieldName();
		if (field instanceof NoCodeDateRangeField) {
			fieldName = ((NoCodeDateRangeField) field).getStartDateFieldName();
		} else if (field instanceof IAttachmentField) {
			return existBizValue2AttachmentField((IAttachmentField) field, dbRoute);
		}
		if (StringUtils.isBlank(fieldName) || table.getColumns().get(fieldName) == null) {
			return false;
		}

		// Decimal, base data and reference fields count only non-zero values through isnull, the
		// rest count non-null values, e.g. "select top 1 fx from tx where isnull(fx,0) <> 0;".
		String whereClause;
		if (field instanceof DecimalField) {
			whereClause = String.format("isnull(%s,0) <> 0", fieldName);
		} else if (field instanceof BasedataField || field instanceof RefBillField) {
			whereClause = String.format("isnull(%s,0) <> 0", fieldName);
		} else {
			whereClause = fieldName + " is not null";
		}
		String sql = String.format("select top 1 %s from %s where %s;", fieldName, tableName, whereClause);

		return DB.query(new DBRoute(dbRoute), sql,null, rs -> {
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		});

	}

	/**
	 * Any row in the attachment field's table counts as existing data, whichever field the row
	 * belongs to.
	 */
	private boolean existBizValue2AttachmentField(IAttachmentField attachmentField, String dbRoute) {
		String sql = String.format("select top 1 fpkid from %s ;", attachmentField.getTableName());
		return DB.query(new DBRoute(dbRoute), sql,null, rs -> {
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		});
	}

	/**
	 * Without data a field may switch to any other field type except across the date and number
	 * groups; an unresolved current type yields an empty list.
	 */
	private List<ElementType> getAllOtherFieldElementTypes(Field<?> field, String fieldTypeFromClient,
			List<ElementType> allFieldElementTypes) {
		List<ElementType> result = new ArrayList<>(allFieldElementTypes.size());
		ElementType currentFieldElementType = getElementTypeByField(field, fieldTypeFromClient, allFieldElementTypes);
		if (currentFieldElementType == null) {
			return result;
		}
		for (ElementType fieldElementType : allFieldElementTypes) {
			if (fieldElementType.getId().equalsIgnoreCase(currentFieldElementType.getId())) {
				continue; // 当前字段类型不做比较
			}
			if (isIncompatibleEvenNoData(currentFieldElementType, fieldElementType)) {
				continue;
			}
			result.add(fieldElementType);
		}
		return result;
	}
	
	/**
	 * Returns true only for date to number or number to date; a missing element, accept map or
	 * CompatibleType on either side returns false and leaves the switch allowed.
	 */
	private boolean isIncompatibleEvenNoData(ElementType srcElement, ElementType targetElement) {
		if (srcElement == null || srcElement.getAccept() == null
				|| (!srcElement.getAccept().containsKey(COMPATIBLE_TYPE) ) || targetElement == null
				|| targetElement.getAccept() == null || (!targetElement.getAccept().containsKey(COMPATIBLE_TYPE))) {
			return false;
		}
		String srcCompatibleType = (String) srcElement.getAccept().get(COMPATIBLE_TYPE);
		String targetCompatibleType = (String) targetElement.getAccept().get(COMPATIBLE_TYPE);
		// 日期类型与数字类型之间，就算没有业务数据，也不可切换
		if (COMPATIBLE_TYPE_DATE.equalsIgnoreCase(srcCompatibleType)
				&& COMPATIBLE_TYPE_NUMBER.equalsIgnoreCase(targetCompatibleType)) {
			return true;
		}
		if (COMPATIBLE_TYPE_NUMBER.equalsIgnoreCase(srcCompatibleType)
				&& COMPATIBLE_TYPE_DATE.equalsIgnoreCase(targetCompatibleType)) {
			return true;
		}

		return false;
	}

	/**
	 * With data, only types sharing the current type's CompatibleType are offered, excluding the
	 * current type itself; no CompatibleType on the current type means none.
	 */
	private List<ElementType> getCompatibleFieldElementTypes(Field<?> field, String fieldTypeFromClient,
			List<ElementType> allFieldElementTypes) {
		List<ElementType> result = new ArrayList<>(allFieldElementTypes.size());
		ElementType currentFieldElementType = getElementTypeByField(field, fieldTypeFromClient, allFieldElementTypes);
		if (currentFieldElementType == null || currentFieldElementType.getAccept() == null
				|| (!currentFieldElementType.getAccept().containsKey(COMPATIBLE_TYPE))) {
			return result;
		}

		String compatibleType = (String) currentFieldElementType.getAccept().get(COMPATIBLE_TYPE);

		for (ElementType fieldElementType : allFieldElementTypes) {
			Map<String, Object> accept = fieldElementType.getAccept();
			if (accept == null || (!accept.containsKey(COMPATIBLE_TYPE))) {
				continue;
			}
			if (!fieldElementType.getId().equalsIgnoreCase(currentFieldElementType.getId())
					&& compatibleType.equalsIgnoreCase((String) accept.get(COMPATIBLE_TYPE))) {
				result.add(fieldElementType);
			}
		}

		return result;
	}

	/**
	 * The client-sent type wins; otherwise the field's simple class name is matched ignoring case
	 * against element type ids, e.g. a DecimalField instance matches an element with id
	 * DecimalField, and no match returns null.
	 */
	private ElementType getElementTypeByField(Field<?> field, String fieldTypeFromClient,
			List<ElementType> allFieldElementTypes) {
		String fieldTypeName = fieldTypeFromClient;
		if (StringUtils.isBlank(fieldTypeName)) {
			fieldTypeName = field.getClass().getSimpleName();
		}
		for (ElementType fieldElementType : allFieldElementTypes) {
			if (fieldElementType.getId().equalsIgnoreCase(fieldTypeName)) {
				return fieldElementType;
			}
		}
		return null;
	}

	/**
	 * Forwards the form id and parameter to the getFilterItemLook service of nocode_sys and echoes
	 * the originating event under "args" in the reply.
	 */
	@Override
	public void getFilterItemLook(NoCodeFilterConfigEvent arg) {
		Map<String, Object> result = (Map<String, Object>)DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
				RestApiWrap.class.getSimpleName(), "getFilterItemLook", new Object[]{arg.getFormId(), arg.getParam()});
		result.put(ARGS, arg);
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_FILTERITEMLOOK, result);
	}

	/**
	 * Asks the listConfig service only when the form exists; otherwise the client gets no reply.
	 */
	@Override
	public void listconfig(NoCodeFilterConfigEvent arg) {
		if (NcEntityTypeUtil.isFormExist(arg.getFormId())) {
			Map<String, Object> result = (Map<String, Object>)DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
					RestApiWrap.class.getSimpleName(), "listConfig", new Object[]{arg.getFormId(), arg.getParam()});
			result.put(ARGS, arg);
			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETLISTCONFIG, result);
		}
	}

	/**
	 * Builds the list-tree columns from the stored form when the id names an existing form, else
	 * from the unsaved designer content, and only if that is null from the cached entity id; an
	 * empty column list sends nothing.
	 */
	@Override
	public void listTreeConfig(NoCodeFilterConfigEvent arg) {
		String formId = arg.getFormId();
		List<ShowColumnInfo> showColumns;
		if(StringUtils.isNotBlank(formId) && NcEntityTypeUtil.isFormExist(formId)){
			showColumns = getShowColumns(formId, null);
		}else{
			// The unsaved content is fixed up in place and converted through the NoCodeModel
			// domain model so an entity type can be built before the form is ever saved.
			NoCodeFormDesigner designer = this.getControl(NO_CODE_FORM_DESIGNER);
			Map<String, Object> content = designer.getContent();
			if(content != null){
				NoCodeDesignerData designerData = new NoCodeDesignerData();
				fixupContent(content);
				FormMetadata formMeta = (FormMetadata) designerData.convertTo(content, "NoCodeModel");
				MainEntityType entityType = formMeta.getEntityMetadata().getRootEntity().buildDataEntityType();

				showColumns = getShowColumns((BillEntityType) entityType, null);
			}else{
				formId = this.getPageCache().get(ENTITY_ID);
				showColumns = getShowColumns(formId, null);
			}
		}
		if(showColumns == null || showColumns.isEmpty()) {
			return;
		}

		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		Map<String, Object> result = new HashMap<>();
		result.put(ARGS, arg);
		result.put(DATA, showColumns);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETLISTTREECONFIG, result);
	}


	/**
	 * Both overloads use the same filter and customisation; parentKey carries the dotted path of
	 * reference fields already expanded.
	 */
	private static List<ShowColumnInfo> getShowColumns(BillEntityType dt, String parentKey) {
		return NcEntityTypeUtil.getShowColumnsWithCustom(dt, NoCodeFormDesignerPlugin::propertyPredicate, NcEntityTypeUtil::defaultOptionCustom, (property, info) -> customInfo(property, info, parentKey));
	}

	private static List<ShowColumnInfo> getShowColumns(String formId, String parentKey) {
		return NcEntityTypeUtil.getShowColumnsWithCustom(formId, NoCodeFormDesignerPlugin::propertyPredicate, NcEntityTypeUtil::defaultOptionCustom, (property, info) -> customInfo(property, info, parentKey));
	}

	/**
	 * 自定义列信息的类型，并为关联表单字段展开下级字段
	 */
	private static void customInfo(IDataEntityProperty property, ShowColumnInfo info, String parentKey){
		// Sets the column type from its field type and, for reference properties, nests the
		// referenced form's columns under "children" with ids prefixed by the path, e.g. a column
		// x under reference r1 becomes "r1.x".
		String fieldType = ExtEntityItemTypes.getFieldType(property);
		if (StringUtils.isNotBlank(fieldType)){
			info.setType(fieldType);
		}
		if(property instanceof INoCodeRefBillProp){
			INoCodeRefBillProp refBillProp = (INoCodeRefBillProp) property;
			// Expansion stops once the path has three segments, so r1, r1.r2 and r1.r2.r3 expand
			// while a reference under "r1.r2.r3" gets no children.
			boolean isNeedExp = (parentKey == null || parentKey.split("\\.").length < 3);
			if (isNeedExp){
				parentKey = parentKey == null ? refBillProp.getName() : parentKey + "." + refBillProp.getName();
				List<ShowColumnInfo> refColumns = getShowColumns(refBillProp.getBillEntityId(), parentKey);
				for (ShowColumnInfo refColumn : refColumns) {
					refColumn.setId(parentKey + "." + refColumn.getId());
				}
				info.getOption().put("children",refColumns);
			}

		}
	}

	/**
	 * Excludes the bill number, every property inside an entry and multi-select reference
	 * properties from the column lists.
	 */
	private static boolean propertyPredicate(IDataEntityProperty property){
		if (property instanceof BillNoProp || property.getParent() instanceof EntryType){
			//单据编号以及分录内字段不需要展示
			return false;
		}
		if (property instanceof NoCodeMulRefBillProp && ((NoCodeMulRefBillProp) property).isMultiSelect()){
			return false;
		}
		return true;
	}

	/**
	 * Forwards the workflow designer query to the query service of nocode_sys and returns the
	 * reply with the event under "args".
	 */
	@Override
	public void query(WfDesignerCommonEvent arg) {
		Map<String, Object> result = (Map<String, Object>)DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
				RestApiWrap.class.getSimpleName(), "query", new Object[]{arg.getFormId(), arg.getParam()});
		result.put(ARGS, arg);
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), CALL_ACTION_SETQUERY, result);
	}

	/**
	 * Fetches the SVG line data from nocode_sys with no arguments and passes it unchanged to the
	 * client's getSvgLine method.
	 */
	@Override
	public void getSvgLine() {
		Map<String, Object> result = (Map<String, Object>)DispatchApiServiceHelper.invokeApiService("kd.bos.nocode.servicehelper", "nocode_sys",
				RestApiWrap.class.getSimpleName(), "getSvgLine", new Object[0]);
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "getSvgLine", result);
	}

	private static boolean isNoCodeForm(String formId){
		return kd.bos.util.StringUtils.isNumeric(formId);
	}

	/**
	 * Finds the formula rule whose affected keys match this field with value type 1 on the
	 * resolved form and sends its expression and id; no match sends an empty map.
	 */
	public void getBizRule(Map<String, Object> data) {
		String billEntityId = (String)data.get("formId");
		billEntityId = NcEntityTypeUtil.getRealBillEntityId(billEntityId);
		
		String fieldKey = (String)data.get("fieldKey");
		QFilter[] qFilters = {
				new QFilter("formid", "=", billEntityId),
				QFilter.like(AFFECT_FLD_KEYS, fieldKey),
				new QFilter("ruletype","=","1"),//公式类
				new QFilter("valuetype","=","1")//valuetype value 带出值方（1）
		};
		Map<String, Object> map = getDependencyRules(qFilters);
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setDefValueForFormula", map);
	}
	/**
	 * When several rules match, each row overwrites the previous one, so the reply holds the last
	 * row's expression and id.
	 */
	private Map<String, Object> getDependencyRules(QFilter[] filters){
		String selectFields = "id,expression";
		DynamicObjectCollection collection = QueryServiceHelper.query(
				"bos_nocode_rule",
				selectFields,
				filters);

		Map<String, Object> map = new HashMap<>();
		for (DynamicObject rule : collection) {
			map.put("bizRule", rule.getString(EXPRESSION));
			map.put("bizRuleId",rule.getPkValue());
		}
		return map;
	}
	/**
	 * Turns rule rows into client maps; with a field key, rules whose dependency keys contain it
	 * come first, then those whose affected keys contain it, then the rest, and without a key the
	 * query order is kept.
	 */
	private List<Map<String, Object>> getRules(QFilter[] filters,String fieldKey,int type){
		String selectFields = "id,name,expression,depfldkeys,trueaction,affectfldkeys";
		DynamicObjectCollection collection = QueryServiceHelper.query(
				"bos_nocode_rule",
				selectFields,
				filters);
		List<DynamicObject> rules;
		if(StringUtils.isNotBlank(fieldKey)){
			rules = new ArrayList<>();
			List<DynamicObject> depRules = new ArrayList<>(collection.size());
			List<DynamicObject> affectRules = new ArrayList<>(collection.size());
			List<DynamicObject> otherRules = new ArrayList<>(collection.size());
			for (DynamicObject rule : collection) {
				if (rule.getString(DEP_FLD_KEYS) != null && rule.getString(DEP_FLD_KEYS).contains(fieldKey)) {
					depRules.add(rule);
					continue;
				}
				if (rule.getString(AFFECT_FLD_KEYS) != null && rule.getString(AFFECT_FLD_KEYS).contains(fieldKey)) {
					affectRules.add(rule);
					continue;
				}
				otherRules.add(rule);
			}

			rules.addAll(depRules);
			rules.addAll(affectRules);
			rules.addAll(otherRules);
		}else{
			rules = collection;
		}

		List<Map<String, Object>> list = new ArrayList<>(rules.size());
		for (DynamicObject rule : rules) {
			Map<String, Object> map = new HashMap<>();
			Object pkId = rule.get("id");
			map.put("ruleId", pkId.toString());
			map.put("ruleName", rule.getString("name"));
			map.put(DEP_FLD_KEYS, rule.getString(DEP_FLD_KEYS));
			map.put(AFFECT_FLD_KEYS, rule.getString(AFFECT_FLD_KEYS));
			String expression = rule.getString(EXPRESSION);
			// Type 2 replies carry the parsed expression list under "expression"; type 1, or a
			// blank expression, sends the raw text under "ruleInfo". trueaction is parsed only
			// when present.
			if(StringUtils.isNotBlank(expression) && type ==2){
				map.put(EXPRESSION, SerializationUtils.fromJsonString(expression, List.class));
			}else{
				map.put("ruleInfo", expression);
			}
			String trueAction = rule.getString("trueaction");
			if(StringUtils.isNotBlank(trueAction)){
				map.put("trueaction", SerializationUtils.fromJsonString(trueAction, List.class));
			}
			list.add(map);
		}
		return list;
	}
	/**
	 * Lists value-type 0 formula rules for the given form id as passed, without resolving it
	 * through getRealBillEntityId, ordered around the optional field key.
	 */
	@Override
	public void getBizRules(Map<String, Object> data) {
		String billEntityId = (String)data.get("formId");
		QFilter[] qFilters = {
				new QFilter("formid", "=", billEntityId),
				new QFilter("ruletype","=","1"),//公式类
				new QFilter("valuetype","=","0")//valuetype 值方（0）
		};
		String fieldKey = data.get("fieldKey") ==null ? null:(String)data.get("fieldKey");

		List<Map<String, Object>> list = getRules(qFilters, fieldKey,1);
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setBizRules", list);
	}

	/**
	 * Lists form rules of rule type 0 for the resolved form, with the parsed expression under
	 * "expression".
	 */
	@Override
	public void getFormRules(Map<String, Object> data) {
		String billEntityId = (String)data.get("formId");
		billEntityId = NcEntityTypeUtil.getRealBillEntityId(billEntityId);
		QFilter[] qFilters = {
				new QFilter("formid", "=", billEntityId),
				new QFilter("ruletype","=","0")
		};
		String fieldKey = data.get("fieldKey") ==null ? null:(String)data.get("fieldKey");

		List<Map<String, Object>> list = getRules(qFilters,fieldKey,2);
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setFormRules", list);
	}

	/**
	 * Saves a formula rule; known KDBizException messages are shown as prompts for the missing
	 * lookup form, filter or assignment, other messages are shown as they are, and other exception
	 * types propagate.
	 */
	@Override
	public void saveBizRule(Map<String, Object> data) {
		try {
			saveRule(data, 1);
		} catch (KDBizException e) {
			if ("relationFormId is null".equals(e.getMessage())) {
				this.getView().showErrorNotification("请选择要查找的表单");
			} else if ("filterInfos is null".equals(e.getMessage())) {
				this.getView().showErrorNotification("请录入筛选条件");
			} else if ("result is null".equals(e.getMessage())) {
				this.getView().showErrorNotification("请录入赋值字段");
			} else {
				this.getView().showErrorNotification(e.getMessage());
			}
		}
	}

	/**
	 * Builds the rule through NoCodeRuleService; a null rule ends silently without saving or
	 * replying.
	 */
	private void saveRule(Map<String, Object> data,int type) {
		NoCodeRuleService ruleService = (NoCodeRuleService) kd.bos.nocode.servicehelper.ServiceFactory.getService("NoCodeRuleService");
		DynamicObject rule = ruleService.genRule(data,type);
		if(rule==null){
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put(DEP_FLD_KEYS, rule.getString(DEP_FLD_KEYS));
		map.put(AFFECT_FLD_KEYS, rule.getString(AFFECT_FLD_KEYS));
		Object[] objects = SaveServiceHelper.save(new DynamicObject[] { rule });
		// The id stays an empty string when the save returns no DynamicObject, and with several
		// the last one's id is sent.
		Object pk = "";
		for (Object value : objects) {
			if (value instanceof DynamicObject) {
				pk = ( (DynamicObject)value).get("id");
			}
		}
		map.put("ruleId", pk.toString());

		this.getView().showSuccessNotification("保存成功");
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setRuleInfo", map);
	}

	/**
	 * Saves a form rule, turning the missing-name and name-too-long messages into prompts; other
	 * business messages are shown as they are.
	 */
	@Override
	public void saveFormRule(Map<String, Object> data) {
		try {
			saveRule(data, 2);
		} catch (KDBizException e) {
			if ("name is null".equals(e.getMessage())) {
				this.getView().showErrorNotification("请输入规则名称");
			} else if ("name is too long".equals(e.getMessage())) {
				this.getView().showErrorNotification("规则名称最长支持12个字符");
			} else {
				this.getView().showErrorNotification(e.getMessage());
			}
		}
	}

	/**
	 * Deletes the rule by id, then shows success and tells the designer which id to remove.
	 */
	@Override
	public void deleteFormRule(Long ruleId) {
		DeleteServiceHelper.delete("bos_nocode_rule", new QFilter[] {new QFilter("id", "=", ruleId)});
		
		this.getView().showSuccessNotification("删除成功");
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "deleteFormRule", ruleId.toString());
	}


	private String getAppId() {
		return this.getPageCache().get(BIZ_APPID);
	}

	private String getEntityId() {
		return this.getPageCache().get(ENTITY_ID);
	}
	
	/**
	 * With a blank id, deletes every value-type 1 formula rule whose affected keys match the
	 * field, with no notice or client callback; otherwise deletes the rule by primary key and
	 * notifies both user and designer.
	 */
	@Override
	public void deleteBizRule(Map<String, Object> data) {
		Object ruleId = data.get("ruleId");
		if(StringUtils.isBlank(ruleId)){
			String formId = (String)data.get("formId");
			String fieldKey = (String)data.get("fieldKey");
			QFilter[] qFilters = {
					new QFilter("formid", "=", formId),
					QFilter.like(AFFECT_FLD_KEYS, fieldKey),
					new QFilter("ruletype","=","1"),//公式类
					new QFilter("valuetype","=","1")//valuetype value 带出值方（1）
			};
			DeleteServiceHelper.delete("bos_nocode_rule", qFilters);
		}else {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType("bos_nocode_rule");
			DeleteServiceHelper.delete(entityType, new Object[] { ruleId });
			this.getView().showSuccessNotification("删除成功");
			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			clientViewProxy.invokeControlMethod(this.getDesignerKey(), "deleteBizRule", ruleId.toString());
		}
		
	}

	/**
	 * Offers target-form reference columns pointing at the source form that are either unbound or
	 * already bound to this source field, and marks the current association as selected when one
	 * exists.
	 */
	@Override
	public void getAvailableAssociationFields(String sourceFormId, String sourceFieldKey, String targetFormId) {
		List<ShowColumnInfo> list = new ArrayList<>();
		Map<String, String> boundFieldKeys = AssociationServiceHelper.getAssociatedFields(targetFormId);
		List<ShowColumnInfo> columnInfos = NcEntityTypeUtil.getShowColumns(targetFormId, null);
		for(ShowColumnInfo columnInfo : columnInfos) {
			if("refbill".equals(columnInfo.getType()) && sourceFormId.equals(columnInfo.getOption().get("billEntityId"))) {
				if(!boundFieldKeys.containsKey(columnInfo.getId())) {
					list.add(columnInfo);
				} else {
					if( sourceFieldKey.equals(boundFieldKeys.get(columnInfo.getId()))) {
						list.add(columnInfo);
					}
				}
			}
		}
		Map<String, Object> result = new HashMap<>();
		Tuple<Boolean, String> tuple = AssociationServiceHelper.existAssociation(sourceFormId, sourceFieldKey);
		if(tuple.item1) {
			result.put("selected",tuple.item2);
		}
		result.put(DATA, list);
		//返回数据
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getDesignerKey(), "setAvailableAssociationFields", result);
	}

	/**
	 * A blank target form or field deletes the association instead of updating it; either path
	 * replies with state success.
	 */
	@Override
	public void updateAssociation(String sourceFormId, String sourceFieldKey, String targetFormId, String targetFieldKey) {
		try {
			if (StringUtils.isBlank(targetFormId) || StringUtils.isBlank(targetFieldKey)) {
				// 删除关联
				AssociationServiceHelper.deleteAssociation(sourceFormId, sourceFieldKey);
			} else {
				AssociationServiceHelper.updateAssociation(sourceFormId, sourceFieldKey, targetFormId, targetFieldKey);
			}

			// 前端回调
			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			Map<String, Object> result = new HashMap<>();
			result.put("state", "success");
			clientViewProxy.invokeControlMethod(this.getDesignerKey(), "updateAssociation", result);
		} catch (Exception e) {
			// Every failure is reported to the client; the "has data" one with its own message.
			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			Map<String, Object> result = new HashMap<>();
			result.put("state", "failure");
			result.put(MESSAGE, "targetFieldKey has data".equals(e.getMessage()) ? "表单内容已存在数据，无法关联" : e.getMessage());
			clientViewProxy.invokeControlMethod(this.getDesignerKey(), "updateAssociation", result);
		}

	}
}
