/*
 * Drives the per-cell hooks of the workflow designer model. Each public entry point walks every
 * graph cell that WfModelIteratorHelper yields for the given metadata and context. It picks a
 * converter for the cell's runtime type through getConvert and calls one hook on it. Converters
 * are created fresh per cell and share only the WfDesignerCtx and the metadata passed in. Saving
 * also pairs each cell with the old cell of the same id. It then settles the metadata's
 * need-publish-new-version flag and drops context errors and variables whose keys no longer name a
 * current node.
 */
package kd.bos.nocode.wf.designer.convert;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfEdge;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNotify;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeQueryData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.wf.designer.convert.edge.WfModelSequenceEdgeConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelAuditConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelCalculateConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelCommonConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelEndConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelGatewayConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelJudgeConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelNewBillConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelNotifyConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelQueryDataConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelStartConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelUpdateBillConvert;
import kd.bos.nocode.wf.designer.convert.node.WfModelUserInputConvert;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.helper.WfModelIteratorHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WfModelConvert {

    /**
     * Edges are visited as well as nodes, because getConvert maps edges to their own converter, so
     * every cell gets its onFixupOutParams call.
     */
    public static void fixupOutParams(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(ncMetaData, ctx);
        while (iterator.hasNext()) {
            NoCodeWfGraphCell next = iterator.next();
            IWfModelConvert convert = getConvert(ctx, next, ncMetaData);
            convert.onFixupOutParams(next);
        }
    }

    /**
     * Called after a model is loaded so that each converter can adjust its cell in place. For the
     * node converters shown here, that means rebuilding the disp copy.
     */
    public static void onAfterLoad(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(ncMetaData, ctx);
        while (iterator.hasNext()) {
            NoCodeWfGraphCell next = iterator.next();
            IWfModelConvert convert = getConvert(ctx, next, ncMetaData);
            convert.onAfterLoad(next);
        }
    }

    /**
     * Order matters here. The per-cell onBeforeSave calls may already set the metadata's
     * need-publish flag, so the flag is settled only after the loop. Cleanup of errors and
     * variables runs last, against the final node list.
     */
    public static void onBeforeSave(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(ncMetaData, ctx);
        while (iterator.hasNext()) {
            NoCodeWfGraphCell node = iterator.next();
            IWfModelConvert convert = getConvert(ctx, node, ncMetaData);
            if (oldNcMetaData != null) {
                // The old model is re-scanned from the start for every new cell, as a linear
                // search matched by id ignoring case. A cell with no counterpart, such as one
                // newly added, is saved with a null oldNode, which the audit converter treats as
                // changed.
                Iterator<NoCodeWfGraphCell> iteratorOld = WfModelIteratorHelper.getIterator(oldNcMetaData, ctx);
                NoCodeWfGraphCell oldNode = null;
                while (iteratorOld.hasNext()) {
                    NoCodeWfGraphCell oldNext = iteratorOld.next();
                    if (node.getId().equalsIgnoreCase(oldNext.getId())) {
                        oldNode = oldNext;
                        break;
                    }
                }
                convert.onBeforeSave(node, oldNode);

            } else {
                convert.onBeforeSave(node, null);
            }
        }
        // 设置是否需要重新发布新版本
        setNeedPublishNewVersionIfNecessary(ncMetaData, oldNcMetaData);
        // 移除未引用的节点errors
        removeUnusedNodeErrors(ctx, ncMetaData);
        // 移除未引用的节点variables
        removeUnusedNodeVariables(ctx, ncMetaData);
    }

    /**
     * @param ncMetaData    当前流程对象
     * @param oldNcMetaData 旧流程对象
     * @implNote 设置是否需要重新发布新版本
     */
    private static void setNeedPublishNewVersionIfNecessary(@NotNull NoCodeWfMetaData ncMetaData, @Nullable NoCodeWfMetaData oldNcMetaData) {
        // A missing old model counts as having an empty name, so any non-empty new name then
        // forces a new version.
        Optional<NoCodeWfMetaData> oldNcMetaDataOp = Optional.ofNullable(oldNcMetaData);
        String oldProcessName = oldNcMetaDataOp.map(NoCodeWfMetaData::getName).orElse("");
        boolean isNeedPublishNewVersion = ncMetaData.isNeedPublishNewVersion();

        // Precedence: a model with no business nodes both now and before never needs a new
        // version, and this overrides even a flag set by the node converters. Otherwise a rename
        // forces a new version. Otherwise a flag that is already set is kept, and only an unset
        // one is checked with isDiff.
        if (onlyExistStartNodeAndEndNode(ncMetaData, oldNcMetaData)) {
            isNeedPublishNewVersion = false;
        } else if (!ncMetaData.getName().equalsIgnoreCase(oldProcessName)) {
            isNeedPublishNewVersion = true;
        } else if (!isNeedPublishNewVersion && isDiff(ncMetaData, oldNcMetaData)) {
            isNeedPublishNewVersion = true;
        }
        ncMetaData.setNeedPublishNewVersion(isNeedPublishNewVersion);
    }

    /**
     * @param ncMetaData    当前流程对象
     * @param oldNcMetaData 旧流程对象
     * @return 是否仅存在开始节点和结束节点
     * @implNote 只存在开始结束节点时, 不需要保存新版本
     */
    private static boolean onlyExistStartNodeAndEndNode(@NotNull NoCodeWfMetaData ncMetaData, @Nullable NoCodeWfMetaData oldNcMetaData) {
        // Counts nodes other than start and end. With no old model the old count is 0, so a new
        // model holding only start and end nodes also returns true.
        long businessNodeCount = ncMetaData.getNodes().stream().filter(WfModelConvert::isNotStartNodeAndEndNode).count();
        long oldBusinessNodeCount = Optional.ofNullable(oldNcMetaData)
                .map(NoCodeWfMetaData::getNodes)
                .map(Collection::stream)
                .map(e -> e.filter(WfModelConvert::isNotStartNodeAndEndNode).count())
                .orElse(0L);
        return businessNodeCount == oldBusinessNodeCount && businessNodeCount == 0L;
    }

    /**
     * @param node 节点
     * @return 是否非开始和结束节点
     * @implNote 判断是否不属于开始和结束节点
     */
    private static boolean isNotStartNodeAndEndNode(NoCodeWfNode node) {
        return !(node instanceof NoCodeWfNodeStart) && !(node instanceof NoCodeWfNodeEnd);
    }

    /**
     * Only added node ids count. New {a,b,c} against old {a,b} leaves {c} and returns true, while
     * new {a} against old {a,b} leaves an empty difference and returns false. Ids are compared
     * exactly here, unlike the case-insensitive matching used when pairing cells.
     */
    private static boolean isDiff(NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        if (ncMetaData.isNeedPublishNewVersion()) {
            return true;
        }
        if (ncMetaData == null || oldNcMetaData == null) {
            return true;
        }
        Set<String> newCells = new HashSet<>();
        newCells.addAll(ncMetaData.getNodes().stream().map(NoCodeWfGraphCell::getId).collect(Collectors.toList()));
        Set<String> oldCells = new HashSet<>();
        oldCells.addAll(oldNcMetaData.getNodes().stream().map(NoCodeWfGraphCell::getId).collect(Collectors.toList()));
        Sets.SetView<String> difference = Sets.difference(newCells, oldCells);
        return !difference.isEmpty();
    }

    /**
     * 移除未引用的节点errors
     */
    private static void removeUnusedNodeErrors(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        // The error keys are copied into a separate set, the current node ids are subtracted
        // exactly, and each leftover key is removed from the context map. For example, errors
        // keyed n1 and n9 with nodes {n1} keeps only n1.
        Set<String> errorNodeIds = new HashSet<>();
        errorNodeIds.addAll(ctx.getErrors().keySet());
        errorNodeIds.removeAll(ncMetaData.getNodes().stream().map(n -> n.getId()).collect(Collectors.toList()));
        while (!errorNodeIds.isEmpty()) {
            String theId = errorNodeIds.iterator().next();
            ctx.getErrors().remove(theId);
            errorNodeIds.remove(theId);
        }
    }

    /**
     * 移除未引用的节点variables
     */
    private static void removeUnusedNodeVariables(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        // Same pruning as for errors, applied to the context's variables map and keyed by node id.
        Set<String> varNodeIds = new HashSet<>();
        varNodeIds.addAll(ctx.getVariables().keySet());
        varNodeIds.removeAll(ncMetaData.getNodes().stream().map(n -> n.getId()).collect(Collectors.toList()));
        while (!varNodeIds.isEmpty()) {
            String theId = varNodeIds.iterator().next();
            ctx.getVariables().remove(theId);
            varNodeIds.remove(theId);
        }
    }

    /**
     * The first matching instanceof wins, so the order of the checks decides the converter for any
     * class that would match more than one. A type not listed falls back to WfModelCommonConvert,
     * and only a null cell raises KDBizException.
     */
    private static IWfModelConvert getConvert(WfDesignerCtx ctx, NoCodeWfGraphCell node, NoCodeWfMetaData ncMetaData) {
        if (node == null) {
            throw new KDBizException("no convert");
        }
        if (node instanceof NoCodeWfNodeStart) {
            return new WfModelStartConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfEdge) {
            return new WfModelSequenceEdgeConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeNotify) {
            return new WfModelNotifyConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeEnd) {
            return new WfModelEndConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeAudit) {
            return new WfModelAuditConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeCalculate) {
            return new WfModelCalculateConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeUpdateBill) {
            return new WfModelUpdateBillConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeNewBill) {
            return new WfModelNewBillConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeQueryData) {
            return new WfModelQueryDataConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeGateway) {
            return new WfModelGatewayConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeJudge) {
            return new WfModelJudgeConvert(ctx, ncMetaData);
        } else if (node instanceof NoCodeWfNodeUserInput) {
            return new WfModelUserInputConvert(ctx, ncMetaData);
        } else {
            return new WfModelCommonConvert(ctx, ncMetaData);
        }
    }
}
