/*
 * Turns the participant selections saved for a workflow node into the structured participant info
 * the engine consumes, and checks that each saved selection still exists. getParticipantInfo
 * splits the raw items by menu type. User, app role and org ids become flat arrays. Node items are
 * grouped first by id suffix and then by form number, and UserAndOrgCollector turns each group
 * into bill-id and field pairs. setSourceDataValidField only ever marks items invalid, after
 * looking them up in user, org, role or model data. isDiff normalises two participant infos
 * through getParticipantInfo before comparing them.
 */
package kd.bos.nocode.wf.designer.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.nacos.shaded.com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.BillIdAndFieldsInfo;
import kd.bos.nocode.ext.metadata.wf.info.OrgRelation;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantItem;
import kd.bos.nocode.ext.metadata.wf.info.PersonRelation;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.restapi.common.exception.RestApiException;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.nocode.model.Role;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.nocode.NoCodePermissionServiceHelper;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @description 解析其他节点的传参，生成参与者入参数据
 */
public class ParticipantHelper {
    private static final Log logger = LogFactory.getLog(ParticipantHelper.class);
    /**
     * Menu types stored on each ParticipantItem. ORG and ORG_MANAGER also serve as group keys for
     * node items whose id ends in $org or $org_manager.
     */
    public static final String USER = "user", NODE = "node", APP_ROLE = "appRole", ORG = "org", ORG_MANAGER = "org_manager";
    /**
     * SUPERIOR and SELF are group keys for node items: SUPERIOR for ids ending in $superior, SELF
     * for ids with no recognised suffix. FIXED_ORGS is the key under which directly chosen org ids
     * sit beside the per-form entries in the org maps.
     */
    private static final String SUPERIOR = "superior", SELF = "self", FIXED_ORGS = "_orgs_";

    /**
     * Fills the derived fields of the given participant in place and returns it. A null
     * participant is replaced by a new one, so callers must use the return value. Example: a user
     * item 1001 plus a node item creator$superior on form f1 give person [1001] and superior {f1:
     * [bill id with field creator]} when a bill id is found.
     */
    public static ParticipantInfo getParticipantInfo(NoCodeWfNode node, ParticipantInfo participant, WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        logger.info("participant param：{}", participant);
        if (Objects.isNull(participant)) {
            participant = new ParticipantInfo();
        }
        // A null or empty source list is replaced by a fresh list that is stored back, so the
        // streams below never work on null.
        List<ParticipantItem> sourceData = participant.getSourceData();
        if (CollectionUtils.isEmpty(sourceData)) {
            sourceData = Lists.newArrayList();
            participant.setSourceData(sourceData);
        }
        String[] persons = getIdsByMenuType(sourceData, USER);
        participant.setPerson(persons);
        String[] appRoles = getIdsByMenuType(sourceData, APP_ROLE);
        participant.setAppRole(appRoles);
        String[] orgs = getIdsByMenuType(sourceData, ORG);
        // Org and org-manager ids are not set as arrays on the participant; they are merged into
        // the org relation maps under FIXED_ORGS further down.
        String[] orgManagers = getIdsByMenuType(sourceData, ORG_MANAGER);
        // 单据节点参与者
        Map<String, Map<String, Object[]>> nodeItemsByGroup = sourceData.stream()
                .filter(e -> Objects.equals(e.getMenuType(), NODE))
                .collect(Collectors.groupingBy(ParticipantHelper::getClassifier, Collectors.groupingBy(ParticipantItem::getFormNumber,  new UserAndOrgCollector(ctx, node, ncMetaData))));
        // nodeItemsByGroup maps a getClassifier key to a map from form number to the collector's
        // result array. A group with no items has no key, hence getOrDefault with an empty map for
        // each relation.
        PersonRelation personRelation = new PersonRelation();
        personRelation.setOneself(nodeItemsByGroup.getOrDefault(SELF, Maps.newHashMap()));
        personRelation.setSuperior(nodeItemsByGroup.getOrDefault(SUPERIOR, Maps.newHashMap()));
        participant.setPersonRelation(personRelation);
        OrgRelation orgRelation = new OrgRelation();
        orgRelation.setAll(nodeItemsByGroup.getOrDefault(ORG, Maps.newHashMap()));
        // Direct org picks are stored in the same map as the per-form entries, so consumers read
        // both from one map. The entry exists even when no org was picked, holding an empty array.
        orgRelation.getAll().put(FIXED_ORGS, orgs);
        orgRelation.setManager(nodeItemsByGroup.getOrDefault(ORG_MANAGER, Maps.newHashMap()));
        orgRelation.getManager().put(FIXED_ORGS, orgManagers);
        participant.setOrgRelation(orgRelation);
        logger.info("participant result：{}", participant);
        return participant;
    }

    /**
     * Collects the ids of items whose menu type equals the given type exactly, keeping source
     * order and duplicates.
     */
    private static String[] getIdsByMenuType(@NotNull List<ParticipantItem> sourceData, @NotNull String type) {
        return sourceData.stream()
                .filter(e -> Objects.equals(e.getMenuType(), type))
                .map(ParticipantItem::getId)
                .toArray(String[]::new);
    }

    /**
     * 设置参与者原始数据项是否有效
     * 根据元数据的标识判断
     */
    public static void setSourceDataValidField(List<ParticipantItem> sourceData, WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        // groupingBy rejects a null menu type with a NullPointerException, and any type other than
        // the handled constants throws RestApiException, which stops the loop. Items are only ever
        // set invalid here, and none is set back to valid.
        Map<String, List<ParticipantItem>> menuType2Items = sourceData.stream().collect(Collectors.groupingBy(ParticipantItem::getMenuType));
        for (Map.Entry<String, List<ParticipantItem>> entry : menuType2Items.entrySet()) {
            String menuType = entry.getKey();
            List<ParticipantItem> items = entry.getValue();
            switch (menuType) {
                case ParticipantHelper.USER:
                    // 人员
                    checkUserValid(items);
                    break;
                // ORG falls through to ORG_MANAGER, so both kinds of id are checked against the
                // same admin org table.
                case ParticipantHelper.ORG:

                case ParticipantHelper.ORG_MANAGER:
                    // 部门
                    checkOrgValid(items);
                    break;
                case ParticipantHelper.APP_ROLE:
                    // 当前生效的角色
                    checkAppRoleValid(items, ctx.getAppId());
                    break;
                case ParticipantHelper.NODE:
                    // 其他节点
                    checkNodeValid(items, ncMetaData.getNodes());
                    break;
                default:
                    throw new RestApiException("invalid menu type");
            }
        }
    }

    /**
     * An item is invalid when its menuId is not a node id in the model, when its form no longer
     * exists, or when the form has no property named by the id before its first $. For example,
     * creator$superior is checked as creator.
     */
    private static void checkNodeValid(List<ParticipantItem> items, List<NoCodeWfNode> nodes) {
        List<String> nodeIdList = nodes.stream().map(NoCodeWfGraphCell::getId).collect(Collectors.toList());
        items.forEach(e -> {
            String menuId = e.getMenuId();
            // 流程图中是否存在
            if (!nodeIdList.contains(menuId)) {
                e.setValid(false);
            } else {
                // 获取实际字段的id,去除自带的后缀
                String id = e.getId().split("\\$")[0];
                String formNumber = e.getFormNumber();
                // 表单上是否存在
                if (!NcEntityTypeUtil.isFormExist(formNumber)) {
                    e.setValid(false);
                } else {
                    DynamicProperty property = EntityMetadataCache.getDataEntityType(e.getFormNumber()).getProperty(id);
                    if (Objects.isNull(property)) {
                        e.setValid(false);
                    }
                }
            }
        });
    }

    /**
     * Role ids are matched against the roles the permission service returns for the app, using
     * exact, case-sensitive string equality.
     */
    private static void checkAppRoleValid(List<ParticipantItem> items, String appId) {
        List<Role> roles = NoCodePermissionServiceHelper.getRoleByAppId(appId);
        List<String> existIdList = roles.stream().map(Role::getId).collect(Collectors.toList());
        items.forEach(e -> {
            String id = e.getId();
            if (!existIdList.contains(id)) {
                e.setValid(false);
            }
        });
    }

    /**
     * Ids must parse as longs; a non-numeric id throws NumberFormatException before any item is
     * marked. The keys present in bos_adminorg for the whole batch come from one query, and each
     * item whose parsed id is not among them is marked invalid.
     */
    private static void checkOrgValid(List<ParticipantItem> items) {
        List<Long> orgIdList = items.stream().map(ParticipantItem::getId).map(Long::parseLong).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", orgIdList);
        List<Object> existPkIds = QueryServiceHelper.queryPrimaryKeys("bos_adminorg", filter.toArray(), "", -1);
        items.forEach(e -> {
            Long id = Long.parseLong(e.getId());
            if (!existPkIds.contains(id)) {
                e.setValid(false);
            }
        });
    }

    /**
     * Same check as checkOrgValid, run against bos_user.
     */
    private static void checkUserValid(List<ParticipantItem> items) {
        List<Long> userIdList = items.stream().map(ParticipantItem::getId).map(Long::parseLong).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", userIdList);
        List<Object> existPkIds = QueryServiceHelper.queryPrimaryKeys("bos_user", filter.toArray(), "", -1);
        items.forEach(e -> {
            Long id = Long.parseLong(e.getId());
            if (!existPkIds.contains(id)) {
                e.setValid(false);
            }
        });
    }

    /**
     * @desciption 用于聚合参与人和部门
     * 解析结果为BillIdAndFieldsInfo#BillIdAndFieldsInfo
     */
    private static class UserAndOrgCollector implements Collector<ParticipantItem, List<ParticipantItem>, Object[]> {
        /**
         * The model, the designer context and the node being configured are kept so the finisher
         * can work out where each item's bill id comes from; node is used only in the error log.
         */
        private final WfDesignerCtx ctx;
        private final NoCodeWfNode node;
        private final NoCodeWfMetaData ncMetaData;

        public UserAndOrgCollector(WfDesignerCtx ctx, NoCodeWfNode node,NoCodeWfMetaData ncMetaData) {
            this.ctx = ctx;
            this.node = node;
            this.ncMetaData = ncMetaData;
        }

        /**
         * Items of one form number are only buffered in a list here, and all the work happens in
         * the finisher. The combiner concatenates partial lists.
         */
        @Override
        public Supplier<List<ParticipantItem>> supplier() {
            return ArrayList::new;
        }

        @Override
        public BiConsumer<List<ParticipantItem>, ParticipantItem> accumulator() {
            return List::add;
        }

        @Override
        public BinaryOperator<List<ParticipantItem>> combiner() {
            return (left, right) -> {
                left.addAll(right);
                return left;
            };
        }

        @Override
        public Function<List<ParticipantItem>, Object[]> finisher() {
            // Each item becomes a BillIdAndFieldsInfo whose field is the id cut at its last $,
            // e.g. creator$superior gives creator. The bill id comes, in order, from the
            // business-key expression when menuId contains StartSignalEvent, from the user-input
            // node's own bill id, or from the first visible pk variable the context holds for
            // menuId. Items with no bill id map to null and are filtered out, so the array can be
            // shorter than the group.
            return items -> items.stream().map(item -> {
                logger.info("聚合ApproverItem：{}", SerializationUtils.toJsonString(item));
                BillIdAndFieldsInfo billIdAndFields = new BillIdAndFieldsInfo();
                String id = item.getId();
                int lastIndex = id.lastIndexOf("$");
                if (lastIndex != -1) {
                    id = id.substring(0, lastIndex);
                }
                billIdAndFields.setFields(new String[]{id});
                String menuId = item.getMenuId();
                // menuNode is null when no node's item id matches menuId ignoring case; the
                // start-event test and the context variables then decide.
                NoCodeWfNode menuNode = ncMetaData.getNodes().stream().filter(metaNode -> {
                    return  metaNode.getItemId().equalsIgnoreCase(menuId);
                }).findFirst().orElse(null);
                if (menuId.contains("StartSignalEvent")) {
                    billIdAndFields.setBillId("${execution.businessKey}");
                } else if (Objects.nonNull(menuNode) && menuNode instanceof NoCodeWfNodeUserInput) {
                    billIdAndFields.setBillId(((NoCodeWfNodeUserInput) menuNode).getBillId());
                } else {
                    // 查询当前节点本身表单的Pk
                    JSONArray variables = ctx.getVariables().getJSONArray(menuId);
                    if (CollectionUtils.isEmpty(variables)) {
                        // 节点未配置宏变量时忽略该项
                        return null;
                    }
                    logger.info("variables：{}", SerializationUtils.toJsonString(variables));
                    String billId = variables.stream().map(JSONObject.class::cast)
                            .filter(this::isPkVariable)
                            .findFirst().map(variable -> variable.getString("value")).orElse("");
                    if (StringUtils.isEmpty(billId)) {
                        logger.error("解析表单ID异常，未找到pk类型的宏变量, nodeType={}, menuId={}", node.getClass().getSimpleName(), menuId);
                        return null;
                    }
                    billIdAndFields.setBillId(billId);
                }
                return billIdAndFields;
            }).filter(Objects::nonNull).toArray(BillIdAndFieldsInfo[]::new);
        }

        /**
         * With no characteristics the finisher always runs and the order of items within a group
         * is kept.
         */
        @Override
        public Set<Characteristics> characteristics() {
            return Collections.emptySet();
        }

        /**
         * A pk variable counts only when visible. With option {"visible": false} it is skipped,
         * while a missing option, a missing visible key, or a null or true value all count as
         * visible.
         */
        private boolean isPkVariable(JSONObject variable) {
            return "pk".equalsIgnoreCase(variable.getString("type")) && isVisible(variable);
        }

        private static boolean isVisible(JSONObject variable) {
            JSONObject option = variable.getJSONObject("option");
            return option == null || !option.containsKey("visible") || !Boolean.FALSE.equals(option.getBoolean("visible"));
        }

    }

    /**
     * 原始数据分组
     * id 格式 fieldId$superior
     * id 格式 fieldId$org
     * id 格式 fieldId$org_manager
     * @param participantItem 参与者数据项
     * @return 所属分组
     */
    @NotNull
    private static String getClassifier(ParticipantItem participantItem) {
        // Example: name$org_manager has suffix $org_manager and goes to ORG_MANAGER, and name$org
        // goes to ORG. A plain name or an unknown suffix such as name$x goes to SELF. Matching
        // ignores case.
        String id = participantItem.getId();
        String suffix = getSuffix(id);
        if (suffix.equalsIgnoreCase("$" + SUPERIOR)) {
            return SUPERIOR;
        } else if (suffix.equalsIgnoreCase("$" + ORG)) {
            return ORG;
        } else if (suffix.equalsIgnoreCase("$" + ORG_MANAGER)) {
            return ORG_MANAGER;
        }
        return SELF;
    }

    /**
     * 获取id的后缀，根据逻辑，返回值为空或者是$superior或者是$org或者是$org_manager
     */
    private static String getSuffix(String id) {
        // Takes everything from the last $, so a$b$superior yields $superior.
        int lastIndex = id.lastIndexOf("$");
        if (lastIndex == -1) {
            return "";
        }
        return id.substring(lastIndex);
    }

    /**
     * 判断新老参与者数据是否一致
     *
     * @param newNode 新节点
     * @param newInfo 新参与者信息
     * @param oldNode 老节点
     * @param oldInfo 老参与者信息
     * @param ctx     上下文信息 包括宏变量等
     * @return true表示不一致, 需要覆盖节点配置 ，false表示一致
     */
    public static boolean isDiff(NoCodeWfNode newNode, ParticipantInfo newInfo, NoCodeWfNode oldNode, ParticipantInfo oldInfo, WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        // Both absent means no change, and exactly one absent means a change. Otherwise both are
        // normalised, which also writes derived fields into newInfo and oldInfo, and the results
        // are compared with ParticipantInfo.equals.
        if (newInfo == null && oldInfo == null) {
            return false;
        }
        if (newInfo == null || oldInfo == null) {
            return true;
        }
        ParticipantInfo participantInfo = getParticipantInfo(newNode, newInfo, ctx, ncMetaData);
        ParticipantInfo oldParticipantInfo = getParticipantInfo(oldNode, oldInfo, ctx, ncMetaData);
        return !participantInfo.equals(oldParticipantInfo);
    }
}
