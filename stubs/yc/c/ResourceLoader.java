// Stand-in for yc.c.ResourceLoader (the vendor's resource opener): reads the app's assets.
package yc.c;

import java.io.InputStream;

import com.yc.framework.core.YiCaiGameActivity;

public class ResourceLoader {
	/** Opens asset name ("/bin/x" is asset "bin/x"); null when it is missing or there is no activity. */
	public static InputStream open(String name) {
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		try {
			return YiCaiGameActivity.instance.getAssets().open(name);
		} catch (Exception e) {
			return null;
		}
	}
}
