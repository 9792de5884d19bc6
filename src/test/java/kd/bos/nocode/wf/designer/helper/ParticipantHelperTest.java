/*
 * Tests ParticipantHelper on participant items read from JSON into ParticipantInfo.
 * setSourceDataValidField marks each item valid or not against the users, orgs, roles and nodes
 * that exist. isDiff compares two participant settings by what they resolve to. getParticipantInfo
 * turns the items into persons, org relations and person relations. A node item's id names a field
 * of the node's form, optionally followed by $ and a relation such as superior or org.
 */
package kd.bos.nocode.wf.designer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.BillIdAndFieldsInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantItem;

class ParticipantHelperTest {

    private static ParticipantInfo participant(String items) {
        // The items are wrapped as sourceData so the array parses straight into a ParticipantInfo.
        return JSON.parseObject("{sourceData:" + items + "}", ParticipantInfo.class);
    }

    @Test
    void marksParticipantsThatNoLongerExist() throws Exception {
        NoCodeWfMetaData model = VariableHelperTest.sample();
        WfDesignerCtx ctx = new WfDesignerCtx();
        ctx.setAppId("app1");
        List<ParticipantItem> items = participant("[{menuType:'user',id:'1002'},{menuType:'user',id:'9999'},{menuType:'org',id:'100'},"
                + "{menuType:'org_manager',id:'200'},{menuType:'appRole',id:'r1'},{menuType:'appRole',id:'r9'},"
                + "{menuType:'node',menuId:'StartSignalEvent1',id:'owner$superior',formNumber:'nc_order'},"
                + "{menuType:'node',menuId:'StartSignalEvent1',id:'gone',formNumber:'nc_order'},"
                + "{menuType:'node',menuId:'removed',id:'owner',formNumber:'nc_order'}]").getSourceData();
        ParticipantHelper.setSourceDataValidField(items, ctx, model);
        // Each item in order: user 1002 exists and 9999 does not; org 100 is valid and org_manager
        // 200 is not; role r1 is valid and r9 is not. For node items, the owner$superior field on
        // the start node is valid, a field named gone is not, and any item on the missing node
        // removed is not.
        assertEquals(List.of(true, false, true, false, true, false, true, false, false),
                items.stream().map(ParticipantItem::isValid).collect(Collectors.toList()));
    }

    @Test
    void comparesParticipantsByWhatTheyResolveTo() throws Exception {
        NoCodeWfMetaData model = VariableHelperTest.sample();
        WfDesignerCtx ctx = VariableHelperTest.synced(model);
        NoCodeWfNode audit = model.getNodes().get(2);
        String self = "[{menuType:'node',menuId:'StartSignalEvent1',id:'owner',formNumber:'nc_order'}]";
        String superior = "[{menuType:'node',menuId:'StartSignalEvent1',id:'owner$superior',formNumber:'nc_order'}]";
        // Identical items compare equal, while owner against owner$superior, or items against
        // null, differ; two null settings compare equal.
        assertFalse(ParticipantHelper.isDiff(audit, participant(self), audit, participant(self), ctx, model));
        assertTrue(ParticipantHelper.isDiff(audit, participant(self), audit, participant(superior), ctx, model));
        assertTrue(ParticipantHelper.isDiff(audit, participant("[{menuType:'user',id:'1001'}]"), audit, null, ctx, model));
        assertFalse(ParticipantHelper.isDiff(audit, null, audit, null, ctx, model));

        ParticipantInfo info = ParticipantHelper.getParticipantInfo(audit, participant("[{menuType:'user',id:'1001'},{menuType:'org',id:'100'},"
                + "{menuType:'node',menuId:'StartSignalEvent1',id:'owner$superior',formNumber:'nc_order'},"
                + "{menuType:'node',menuId:'StartSignalEvent1',id:'dept$org',formNumber:'nc_order'}]"), ctx, model);
        // User items become persons, and org items are listed under the _orgs_ key of the org
        // relation.
        assertEquals(List.of("1001"), List.of(info.getPerson()));
        assertEquals(List.of("100"), List.of(info.getOrgRelation().getAll().get("_orgs_")));
        // owner$superior becomes a superior relation keyed by the form number nc_order, reading
        // field owner of the running bill ${execution.businessKey}. dept$org becomes an org
        // relation under nc_order reading field dept.
        BillIdAndFieldsInfo superiorOf = (BillIdAndFieldsInfo) info.getPersonRelation().getSuperior().get("nc_order")[0];
        assertEquals(List.of("${execution.businessKey}", "owner"), List.of(superiorOf.getBillId(), superiorOf.getFields()[0]));
        assertEquals("dept", ((BillIdAndFieldsInfo) info.getOrgRelation().getAll().get("nc_order")[0]).getFields()[0]);
    }
}
