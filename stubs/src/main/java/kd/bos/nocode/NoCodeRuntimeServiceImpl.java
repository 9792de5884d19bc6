// Stand-in for the platform's implementation of NoCodeRuntimeService: the expression check parses with commons-jexl3.
package kd.bos.nocode;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlInfo;

import kd.bos.nocode.express.NoCodeExpCtx;

public class NoCodeRuntimeServiceImpl implements NoCodeRuntimeService {

    private static final JexlEngine JEXL = new JexlBuilder().create();

    /** The parser's message for an expression that does not parse, else blank. */
    @Override
    public String checkExpression(NoCodeExpCtx expCtx) {
        try {
            JEXL.createScript(new JexlInfo("expression", 1, 1), expCtx.getExpression());
            return "";
        } catch (JexlException e) {
            return e.getMessage();
        }
    }
}
