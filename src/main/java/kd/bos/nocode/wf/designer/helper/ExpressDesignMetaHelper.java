/*
 * Builds the metadata for the workflow designer's expression editor and checks expressions written
 * with it. getExpressDesignMeta loads function definitions from the given XML or from the system,
 * keeps the Math, String and DateTime groups, and turns them into a sorted JSON tree alongside the
 * fixed operator map. The check methods first cut the editor's description off at "@@" with
 * getRuntimeExpression. They then resolve each model or process variable reference through
 * VariableHelper.findVariable. checkExpression replaces those references with mock values for
 * their types and hands the result to NoCodeRuntimeService. The only shared state is the static
 * operator map, filled once at class load and put as-is into every metadata result.
 */
package kd.bos.nocode.wf.designer.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.NoCodeRuntimeService;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.express.NoCodeExpCtx;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.SettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.service.ServiceFactory;

public class ExpressDesignMetaHelper {

  private static Log log = LogFactory.getLog(ExpressDesignMetaHelper.class);

  public static final String KEY_SET_DESIGN_META = "setDesignMeta";
  private static final String RULES_DESIGN_META_FUNCTION_TYPES = "functionTypes";
  private static final String RULES_DESIGN_META_FUNCTION_OPERATIONS = "functionOperations";

  /**
   * Throwing here stops instantiation even through reflection; every member is static.
   */
  private ExpressDesignMetaHelper() {
    throw new IllegalStateException("ExpressDesignMetaHelper class");
  }

  /**
   * 获取表达式编辑器元数据
   * 
   * @param metaType 元数据类型
   * @param xmlFuncs 函数定义XML，为空时取系统函数
   */
  public static Map<String, Object> getExpressDesignMeta(String metaType, String xmlFuncs) {
    Map<String, Object> ret = new HashMap<String, Object>();
    ret.put("metaType", metaType);
    // 1. 函数列表数据源
    FunctionTypes functionTypes = null;
    // A non-blank XML string supplies the function definitions; otherwise the system definitions
    // are used.
    if (StringUtils.isNotBlank(xmlFuncs))
      functionTypes = FunctionTypes.get(xmlFuncs);
    else
      functionTypes = FunctionTypes.get();

    // 1.2 过滤函数分组
    functionTypes.getFunctionGroups().removeIf(f -> "Math,String,DateTime".indexOf(f.getId()) == -1);
    // The group filter above is a substring test on the comma-joined text, so any group id found
    // inside "Math,String,DateTime" is kept. parseToJsonObject sorts the groups again by seq.
    functionTypes.getFunctionGroups().sort(Comparator.comparingInt(FunctionGroup::getSeq));


    // 1.2 过滤函数
    functionTypes.getFunctionTypes()
        .removeIf(f -> "Math,String,DateTime".indexOf(f.getGroupId()) == -1);

    // 1.2 过滤函数
    functionTypes.getFunctionTypes().removeIf(f -> StringUtils.isNotBlank(f.getSettingFormId()));
    functionTypes.getFunctionTypes().sort(Comparator.comparingInt(FunctionType::getSeq));

    // parseToJsonObject also drops invisible groups and any group left with no functions, so the
    // JSON can be shorter than the filtered lists.
    ret.put(RULES_DESIGN_META_FUNCTION_TYPES, parseToJsonObject(functionTypes));

    // 2. 组件条件运算符面板
    ret.put(RULES_DESIGN_META_FUNCTION_OPERATIONS, operationCharacter);

    return ret;
  }

  /**
   * 从系统函数中获取指定函数的信息
   * 
   * @param functionId 函数ID
   * @param xmlFuncs 函数定义XML，为空时取系统函数
   * @return 找到的函数信息，未找到时返回null
   */
  public static FunctionType getFunctionType(String functionId, String xmlFuncs) {
    FunctionTypes functionTypes = null;
    if (StringUtils.isNotBlank(xmlFuncs))
      functionTypes = FunctionTypes.get(xmlFuncs);
    else
      functionTypes = FunctionTypes.get();
    // Ids are matched ignoring case, and the first match in list order wins; the method returns
    // null when nothing matches.
    Optional<FunctionType> first = functionTypes.getFunctionTypes().stream()
        .filter(f -> f.getId().equalsIgnoreCase(functionId)).findFirst();
    if (first.isPresent()) {
      return first.get();
    }
    return null;
  }

  /**
   * A LinkedHashMap keeps insertion order, so the editor receives the operators in the order they
   * are put below. Keys name each entry and values hold its text, for example "notin" maps to "NOT
   * IN".
   */
  private static final Map<String, String> operationCharacter = new LinkedHashMap<>(21);
  static {

    operationCharacter.put("plus", "+");
    operationCharacter.put("subtract", "-");
    operationCharacter.put("multiple", "*");
    operationCharacter.put("divide", "/");
    operationCharacter.put("equal", "=");
    operationCharacter.put("squarebrackets", "<>");
    operationCharacter.put("less", "<");
    operationCharacter.put("lessequal", "<=");
    operationCharacter.put("greater", ">");
    operationCharacter.put("greaterequal", ">=");

    operationCharacter.put("leftparentheses", "(");
    operationCharacter.put("rightparentheses", ")");
    operationCharacter.put("and", "and");
    operationCharacter.put("or", "or");
    operationCharacter.put("not", "NOT");
    operationCharacter.put("in", "IN");
    operationCharacter.put("notin", "NOT IN");
    operationCharacter.put("like", "LIKE");
    operationCharacter.put("notlike", "NOT LIKE");

    operationCharacter.put("clr", "CLR");
    operationCharacter.put("backspace", "Backspace");
  }

  // 把FunctionTypes解析成前端JSON用的函数列表
  private static JSONArray parseToJsonObject(FunctionTypes functionTypes) {
    JSONArray data = new JSONArray();
    List<FunctionGroup> functionGroups = functionTypes.getFunctionGroups();
    // This sorts the list owned by functionTypes in place, so the caller's object is reordered
    // too.
    Collections.sort(functionGroups, Comparator.comparingInt(FunctionGroup::getSeq));

    // The registered function map is read once and reused by getRealFuncId for every function in
    // every group.
    Map<String, BOSUDFunction> funcMap = FunctionManage.get().getFuncMap();

    for (FunctionGroup functionGroup : functionGroups) {
      if (!functionGroup.isVisible())
        continue;

      JSONObject group = new JSONObject();
      group.put("id", functionGroup.getId());
      group.put("name", functionGroup.getName().toString());
      group.put("seq", functionGroup.getSeq());
      group.put("expend", functionGroup.isExpend());

      // Each group rescans the whole function list and matches group ids ignoring case, so a
      // function whose group id matches no visible group is never emitted.
      List<FunctionType> types = functionTypes.getFunctionTypes().stream()
          .filter(t -> functionGroup.getId().equalsIgnoreCase(t.getGroupId()))
          .collect(Collectors.toList());
      Collections.sort(types, Comparator.comparingInt(FunctionType::getSeq));
      JSONArray typesData = new JSONArray();

      for (FunctionType functionType : types) {

        // 自定义函数暂不支持
        if (StringUtils.isNotBlank(functionType.getSettingFormId()))
          continue;

        JSONObject type = new JSONObject();

        // The emitted id may differ from functionType.getId() when the function is not registered
        // under that id.
        String id = getRealFuncId(funcMap, functionType);

        type.put("id", id);
        type.put("name", functionType.getName().toString());
        type.put("def", functionType.getDef());
        type.put("returnType", functionType.getReturnType());
        // Descriptions hold literal backslash-n pairs; these are turned into real line breaks for
        // display.
        type.put("desc", functionType.getDesc().toString().replace("\\n", "\n"));
        type.put("runClass", functionType.getRunClass());
        type.put("settingFormId", functionType.getSettingFormId());
        type.put("seq", functionType.getSeq());
        typesData.add(type);
      }

      // A group whose functions were all skipped is left out rather than sent with an empty
      // "types" array.
      if (typesData.isEmpty())
        continue;// 分组下无函数，则忽略该分组

      group.put("types", typesData);
      data.add(group);
    }

    return data;
  }

  // 根据类模型定义取实际ID
  private static String getRealFuncId(Map<String, BOSUDFunction> funcMap,
      FunctionType functionType) {
    // 已经是函数模型,不做处理
    if (funcMap.containsKey(functionType.getId()))
      return functionType.getId();

    // 按运行类实例化函数，取其名称
    BOSUDFunction funcInstance = createFuncInstance(functionType.getRunClass());
    // Registered ids are returned unchanged. Otherwise the run class is instantiated and its name
    // is used. When instantiation fails the original id is kept, so an id is always returned.
    if (funcInstance != null)
      return funcInstance.getName();
    else
      return functionType.getId();
  }

  /**
   * 校验表达式中引用模型变量的有效性
   * 
   * @param expression 待校验的表达式
   * @param currentNodeId 当前节点的ID
   * @return 失效引用的提示信息
   */
  public static String checkExpressionRefModel(String expression, String currentNodeId,
      JSONObject variables, NoCodeWfMetaData noCodeWfMetaData, WfDesignerCtx ctx) {
    // Blank input gives null, while a non-blank expression with every reference resolved gives an
    // empty string.
    if (StringUtils.isBlank(expression))
      return null;

    String rtExpression = getRuntimeExpression(expression);

    Matcher m = WfConsts.varModelPattern.matcher(rtExpression);
    StringBuilder sb = new StringBuilder();

    // Each occurrence is looked up separately, so a reference that appears twice and fails to
    // resolve is reported twice.
    while (m.find()) {
      String modelVar = m.group();

      JSONObject varItem =
          VariableHelper.findVariable(currentNodeId, modelVar, variables, noCodeWfMetaData, ctx);
      if (varItem == null) {
        sb.append("失效的引用：").append(modelVar).append("\n");
      }

    }

    return sb.toString();
  }

  /**
   * 校验表达式中引用流程变量的有效性
   * 
   * @param expression 待校验的表达式
   * @param currentNodeId 当前节点的ID
   * @return 失效引用及不可赋值对象的提示信息
   */
  public static String checkExpressionRefProc(String expression, String currentNodeId,
      boolean checkIsResult, JSONObject variables, NoCodeWfMetaData noCodeWfMetaData,
      WfDesignerCtx ctx) {
    if (StringUtils.isBlank(expression))
      return null;

    String rtExpression = getRuntimeExpression(expression);

    Matcher m = WfConsts.varProcPattern.matcher(rtExpression);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String procVar = m.group();

      // ${proc.procName}，流程自身属性固定有效
      if ("${proc.procName}".equalsIgnoreCase(procVar))
        continue;

      // ${proc.procName} was skipped above because it is always valid.
      JSONObject varItem =
          VariableHelper.findVariable(currentNodeId, procVar, variables, noCodeWfMetaData, ctx);
      if (varItem == null) {
        sb.append("失效的引用：").append(procVar).append("\n");
      } else {
        // A variable whose option flags isResult may not be the target of an assignment; a present
        // but null flag would throw on unboxing.
        JSONObject option = varItem.getJSONObject("option");
        if (checkIsResult && option != null && option.containsKey("isResult")) {
          boolean isResult = (Boolean) option.get("isResult");
          // The message carries no variable name, and one line is added for each offending
          // occurrence.
          if (isResult)
            sb.append("不可修改的赋值对象").append("\n");
        }

      }
    }

    return sb.toString();
  }

  /**
   * 获取真实的脚本（去除前端表达式描述）
   * 
   * @param expression 表达式
   * @return "@@"之前的脚本部分
   */
  public static String getRuntimeExpression(String expression) {
    if (StringUtils.isBlank(expression))
      return null;

    // Only the text before the first "@@" is kept; for example "a+b@@desc" gives "a+b", and an
    // expression without "@@" is returned whole.
    return StringUtils.split(expression, "@@")[0];
  }


  /**
   * 用反射的形式，创建一个函数功能实例
   * 
   * @param funcRunClass 函数运行类
   * @return 函数实例，创建失败时返回null
   */
  private static BOSUDFunction createFuncInstance(String funcRunClass) {

    try {
      // Any failure, including a class that is not a BOSUDFunction, ends in the catch and yields
      // null.
      return (BOSUDFunction) TypesContainer.createInstance(funcRunClass);
    } catch (Exception exp) {
      return null;
    }

  }

  /**
   * 检验表达式有效性
   */
  public static String checkExpression(SettingItem settingItem, NoCodeWfGraphCell node,
      WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
    String expression = settingItem.getExpression();
    if (StringUtils.isBlank(expression))
      return null;

    String rtExpression = getRuntimeExpression(expression);
    String newRtExpression = null;
    // getRuntimeExpression returns null only for blank input, which the check above already rules
    // out, so this branch is defensive.
    if (rtExpression == null) {
      newRtExpression = "";
    } else {
      // Model field references are replaced first, then process references, both with mock values
      // chosen by variable type. The service can then check the expression without real data.
      newRtExpression = mockModelFieldVar(rtExpression, node, ctx, ncMetaData);
      newRtExpression = mockProcVar(newRtExpression, node, ctx, ncMetaData);
    }

    NoCodeRuntimeService service =
        ServiceFactory.getService(NoCodeRuntimeService.class);

    // The anonymous context needs an effectively final copy of the rewritten expression.
    final String finalExpression = newRtExpression;
    NoCodeExpCtx expCtx = new NoCodeExpCtx() {
      @Override
      public String getExpression() {
        return finalExpression;
      }

      @Override
      public Object getVarValue(String key) {
        // Every variable key is handed back as its own value.
        return key;
      }
    };

    return service.checkExpression(expCtx);
  }

  /**
   * This returns the type of the out parameter whose number equals the assignment target, ignoring
   * case. It returns null when there is no assignment or no matching parameter.
   */
  private static String getAssignmentDataType(SettingItem settingItem,
      NoCodeWfNodeAutoMicroSrv node) {
    if (StringUtils.isBlank(settingItem.getAssignment()))
      return null;

    Optional<OutParam> first = node.getOutParams().stream()
        .filter(p -> settingItem.getAssignment().equalsIgnoreCase(p.getNumber())).findFirst();
    if (first.isPresent()) {
      return first.get().getType();
    }

    return null;
  }

  /**
   * 模拟表达式编辑器接口作用域：将模型字段变量以测试值替换
   */
  private static String mockModelFieldVar(String rtExpression, NoCodeWfGraphCell node,
      WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
    // The matcher keeps scanning the original string while rtExpression is rewritten. Because
    // String.replace swaps every occurrence, later duplicate matches find nothing left to replace.
    Matcher m = WfConsts.varModelPattern.matcher(rtExpression);
    while (m.find()) {
      String modelVar = m.group();
      JSONObject varItem = VariableHelper.findVariable(node.getId(), modelVar, ctx.getVariables(),
          ncMetaData, ctx);
      // Each reference must resolve here, because varItem is dereferenced directly;
      // checkExpressionRefModel is the method that reports unresolved ones.
      String type = (String) varItem.get("type");

      Object mockData = NcEntityTypeUtil.getMockDataByType(type);
      // A type with no mock value removes the reference from the expression entirely.
      String sMockData = mockData == null ? "" : mockData.toString();
      rtExpression = rtExpression.replace(modelVar, sMockData);
    }
    return rtExpression;
  }

  // 将流程变量以测试值替换
  private static String mockProcVar(String rtExpression, NoCodeWfGraphCell node, WfDesignerCtx ctx,
      NoCodeWfMetaData ncMetaData) {
    Matcher m = WfConsts.varProcPattern.matcher(rtExpression);
    while (m.find()) {
      String procVar = m.group();

      // ${proc.procName}
      if ("${proc.procName}".equalsIgnoreCase(procVar)) {
        // The process name becomes a quoted literal, so it checks as a string constant.
        rtExpression = rtExpression.replace(procVar, "\"流程名称\"");
        continue;
      }

      JSONObject varItem = VariableHelper.findVariable(node.getId(), procVar, ctx.getVariables(),
          ncMetaData, ctx);
      // As with model fields, each process reference must resolve to a variable before its type is
      // read.
      String type = (String) varItem.get("type");

      Object mockData = NcEntityTypeUtil.getMockDataByType(type);
      String sMockData = mockData == null ? "" : mockData.toString();
      rtExpression = rtExpression.replace(procVar, sMockData);
    }
    return rtExpression;
  }

  /**
   * 判断是否需要调用表达式编辑器解析
   * 
   * @param expression 表达式
   * @return 含"@@"或整体为变量时返回true
   */
  public static boolean isNeedCallExpressParse(String expression) {
    if (StringUtils.isBlank(expression))
      return false;

    // An "@@" marks text written in the expression editor. Without it, the whole string must match
    // varPattern as one full variable reference; plain text such as "abc" returns false.
    if (expression.indexOf("@@") != -1)
      return true;
    else if (WfConsts.varPattern.matcher(expression).matches())
      return true;
    else
      return false;
  }


}
