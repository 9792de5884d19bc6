/*
 * Checks ExpressDesignMetaHelper on the sample model, with variables taken from a synced context.
 * An expression is written as references, then @@, then the display text. Each reference check
 * returns "" when every reference resolves, or one line per problem ending in a newline.
 */
package kd.bos.nocode.wf.designer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.SettingItem;

class ExpressDesignMetaHelperTest {

    @Test
    void checksReferencesAndParsesExpressions() throws Exception {
        NoCodeWfMetaData model = VariableHelperTest.sample();
        WfDesignerCtx ctx = VariableHelperTest.synced(model);
        String expression = "${model.amount} + ${model.gone} + ${proc.calc1.ExecuteResult.discount_c1}@@金额";
        assertEquals("失效的引用：${model.gone}\n", ExpressDesignMetaHelper.checkExpressionRefModel(expression, "update1", ctx.getVariables(), model, ctx));
        // The calc1 result is valid from update1 but not from audit1, so a process reference is
        // checked against the node it is used in.
        assertEquals("", ExpressDesignMetaHelper.checkExpressionRefProc(expression, "update1", false, ctx.getVariables(), model, ctx));
        assertEquals("失效的引用：${proc.calc1.ExecuteResult.discount_c1}\n",
                ExpressDesignMetaHelper.checkExpressionRefProc(expression, "audit1", false, ctx.getVariables(), model, ctx));
        // the approval result may be read but not assigned
        assertEquals("不可修改的赋值对象\n",
                ExpressDesignMetaHelper.checkExpressionRefProc("${proc.audit1AuditNumber}", "update1", true, ctx.getVariables(), model, ctx));

        SettingItem setting = new SettingItem();
        setting.setExpression("${model.amount} * 0.9 + ${proc.calc1.ExecuteResult.discount_c1}@@金额*0.9");
        assertEquals("", ExpressDesignMetaHelper.checkExpression(setting, model.getNodes().get(4), ctx, model));
        // An unclosed parenthesis makes checkExpression return the parser's message, which
        // contains "parsing error".
        setting.setExpression("${model.title} + (${model.amount}@@标题");
        assertTrue(ExpressDesignMetaHelper.checkExpression(setting, model.getNodes().get(4), ctx, model).contains("parsing error"));
    }
}
