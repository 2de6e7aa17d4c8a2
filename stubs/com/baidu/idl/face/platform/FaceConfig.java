// Stand-in for the face SDK's detection settings, which these machines lack: it keeps the values.
package com.baidu.idl.face.platform;

import java.util.List;

/**
 * Only stores each setting in a private field with no getter, so nothing here reads the values
 * back. In the face SDK these values steer detection.
 */
public class FaceConfig {
	private List<LivenessTypeEnum> livenessTypeList;
	private float blurnessValue, brightnessValue, notFaceValue, occlusionValue;
	private int cropFaceValue, headPitchValue, headRollValue, headYawValue, minFaceSize, faceDecodeNumberOfThreads;
	private boolean checkFaceQuality;

	public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
		this.livenessTypeList = livenessTypeList;
	}

	public void setBlurnessValue(float blurnessValue) {
		this.blurnessValue = blurnessValue;
	}

	public void setBrightnessValue(float brightnessValue) {
		this.brightnessValue = brightnessValue;
	}

	public void setCropFaceValue(int cropFaceValue) {
		this.cropFaceValue = cropFaceValue;
	}

	public void setHeadPitchValue(int headPitchValue) {
		this.headPitchValue = headPitchValue;
	}

	public void setHeadRollValue(int headRollValue) {
		this.headRollValue = headRollValue;
	}

	public void setHeadYawValue(int headYawValue) {
		this.headYawValue = headYawValue;
	}

	public void setMinFaceSize(int minFaceSize) {
		this.minFaceSize = minFaceSize;
	}

	public void setNotFaceValue(float notFaceValue) {
		this.notFaceValue = notFaceValue;
	}

	public void setOcclusionValue(float occlusionValue) {
		this.occlusionValue = occlusionValue;
	}

	public void setCheckFaceQuality(boolean checkFaceQuality) {
		this.checkFaceQuality = checkFaceQuality;
	}

	public void setFaceDecodeNumberOfThreads(int faceDecodeNumberOfThreads) {
		this.faceDecodeNumberOfThreads = faceDecodeNumberOfThreads;
	}
}
