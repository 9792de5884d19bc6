// Stand-in for the platform's NoCodeExpCtx (an expression plus its variable values).
package kd.bos.nocode.express;

public interface NoCodeExpCtx {

    String getExpression();

    Object getVarValue(String key);
}
