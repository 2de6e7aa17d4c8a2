// Stand-in for the face SDK's Base64 helper, which these machines lack: hands on to android.util.Base64.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
	public static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}
}
