// Stand-in for the face SDK's detection statuses, which these machines lack.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
	OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout
}
