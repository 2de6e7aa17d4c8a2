// Stand-in for the face SDK's liveness actions, which these machines lack.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
	Eye, Mouth, HeadUp, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
