// Stand-in for the platform's NoCodeWfService: the micro service that automatic process nodes call.
package kd.bos.nocode.wf;

public interface NoCodeWfService {
}
