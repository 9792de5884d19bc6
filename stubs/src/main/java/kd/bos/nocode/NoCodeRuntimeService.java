// Stand-in for the platform's NoCodeRuntimeService.
package kd.bos.nocode;

import kd.bos.nocode.express.NoCodeExpCtx;

public interface NoCodeRuntimeService {

    String checkExpression(NoCodeExpCtx expCtx);
}
