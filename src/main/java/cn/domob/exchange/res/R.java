package cn.domob.exchange.res;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The library's resources as the host app ships them. init looks every field up by its name in
 * the host's resources, so the library needs no R of its own.
 */
public final class R {

	public static final class layout {
		public static int domobex_content;
		public static int domobex_item;
	}

	public static final class id {
		public static int domobex_notice_txt;
		public static int domobex_list;
		public static int domobex_icon;
		public static int domobex_name;
		public static int domobex_size0;
		public static int domobex_des;
	}

	public static final class drawable {
		public static int domobex_handle_top;
		public static int domobex_handle_bottom;
		public static int domobex_handle_text;
		public static int domobex_icon;
		public static int domobex_stat_download_anim0;
		public static int domobex_download_finish;
		public static int domobex_download_error;
	}

	public static final class styleable {
		// attr ids in the order of the indexes below
		public static int[] DomobPanel;
		public static final int DomobPanel_animationDuration = 0;
		public static final int DomobPanel_position = 1;
		public static final int DomobPanel_handleWidth = 2;
		public static final int DomobPanel_animationType = 3;
		public static final int DomobPanel_spot = 4;
	}

	public static synchronized void init(Context context) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		try {
			for (Class<?> type : R.class.getDeclaredClasses()) {
				for (Field f : type.getFields()) {
					if (f.getType() == int.class && !Modifier.isFinal(f.getModifiers())) {
						f.setInt(null, res.getIdentifier(f.getName(), type.getSimpleName(), pkg));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String[] attrs = { "animationDuration", "position", "handleWidth", "animationType", "spot" };
		int[] ids = new int[attrs.length];
		for (int i = 0; i < attrs.length; i++) {
			ids[i] = res.getIdentifier(attrs[i], "attr", pkg);
		}
		styleable.DomobPanel = ids;
	}
}
