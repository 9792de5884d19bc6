// Stand-in for the platform's RestApiWrap (only its name is used, as a dispatch target).
package kd.bos.nocode.restapi;

public class RestApiWrap {
}
