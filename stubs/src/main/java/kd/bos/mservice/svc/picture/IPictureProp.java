// Stand-in for the platform's IPictureProp.
package kd.bos.mservice.svc.picture;

public interface IPictureProp {
}
