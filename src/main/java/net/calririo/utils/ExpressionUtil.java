/*
 * Turns emoticon codes such as [/微笑] in text into inline images, or reports whether a text holds
 * any. The public entry points strip trailing newlines, compile the caller's regex
 * case-insensitively and pass a SpannableString to one of the two scanners. Each scanner looks
 * every regex match up in mSmileyTextToId, which maps code text to R.drawable field names, then
 * resolves that name by reflection to a resource id. Only matches that are map keys and resolve to
 * a nonzero id count as emoticons.
 */
package net.calririo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calririo.student.R;

public class ExpressionUtil {

	// 表情转换(spannableString正则判断)
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start,
			boolean isShrink) throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		// Marks one emoticon per call and recurses for the rest. Each call rescans from the start
		// of the text, skips matches before start, spans the first usable match, calls itself with
		// start set to that match's end, then breaks. For "a[/微笑]b[/酷]" the first call spans 1..6
		// and recurses with start 6; that call skips the match at 1 and spans 7..11. Recursion
		// depth grows by one for each emoticon found.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Matches before start were already handled by an outer call.
			if (matcher.start() < start) {
				continue;
			}
			// The lookup uses the exact matched text, so under a case-insensitive pattern "[/ok]"
			// matches but is skipped, because the key is "[/OK]".
			if (mSmileyTextToId.get(key) == null) {
				continue;
			}
			// The map value names a static field of R.drawable. A name with no such field throws
			// NoSuchFieldException out of this method, and spans set so far stay in place.
			Field field = R.drawable.class.getDeclaredField(mSmileyTextToId
					.get(key));
			// The static field is read through its string form. An id of 0 sends the loop on to
			// the next match without a span.
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				int extra = 0;
				// isShrink trims 10 pixels off both the intrinsic width and the intrinsic height,
				// so a 48x48 drawable is drawn at 38x38.
				if (isShrink) {
					extra = 10;
				}
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - extra,
						drawable.getIntrinsicHeight() - extra);
				ImageSpan imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				// end is exclusive and counts characters, so "[/微笑]" starting at 1 covers 1..6.
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// When the emoticon ends the string there is nothing left to scan, so no recursive
				// call is made.
				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续。。
					dealExpression(context, spannableString, patten, end,
							isShrink);
				}
				// Stops this scan so each emoticon is spanned only once, by the call that found it
				// first.
				break;
			}
		}
	}

	// 表情转换(spannableString正则判断)
	public static Boolean isdealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start,
			boolean isShrink) throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		// Runs the same match, lookup and reflection steps as dealExpression, but returns true at
		// the first usable emoticon without touching the text. Context and isShrink are not read.
		// Reflection failures propagate the same way.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			if (mSmileyTextToId.get(key) == null) {
				continue;
			}
			Field field = R.drawable.class.getDeclaredField(mSmileyTextToId
					.get(key));
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId != 0) {
				return true;
			}
		}
		// Reached when no match is a map key or every mapped match resolves to id 0.
		return false;
	}

	/**
	 * @param context
	 * @param str
	 *            原始文本
	 * @return 转换后的Spannable
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze, boolean isShrink) {
		// Removes trailing line feeds one character at a time, so "hi\n\n" becomes "hi" before any
		// spans are built.
		StringBuffer sb = new StringBuffer(str);
		while (sb.toString().endsWith("\n")) {
			sb = sb.replace(sb.length() - 1, sb.length(), "");
		}
		// 通过传入的正则表达式来生成一个pattern
		SpannableString spannableString = new SpannableString(sb.toString());
		// The caller's regex is compiled again on every call. It must match the whole bracketed
		// code, because lookups use the full matched text.
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		// Any failure while spanning is logged and swallowed. Spans set before the failure remain,
		// so the result may be only partly converted.
		try {
			dealExpression(context, spannableString, sinaPatten, 0, isShrink);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	// 返回是否含有表情
	public static Boolean getBExpressionString(Context context, String str,
			String zhengze, boolean isShrink) {
		// Same trimming as getExpressionString, so both methods scan identical text.
		StringBuffer sb = new StringBuffer(str);
		while (sb.toString().endsWith("\n")) {
			sb = sb.replace(sb.length() - 1, sb.length(), "");
		}
		// 通过传入的正则表达式来生成一个pattern
		SpannableString spannableString = new SpannableString(sb.toString());
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			// Exceptions from the scan are logged and reported as false, the same as having no
			// emoticon.
			return isdealExpression(context, spannableString, sinaPatten, 0, isShrink);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return false;
	}

	/**
	 * smileText[i] pairs with smileId[i], in the same order as the entries added in
	 * buildSmileyRes.
	 */
	public static String[] smileText = { "[/微笑]", "[/调皮]", "[/亲亲]", "[/憨笑]",
			"[/糗大了]", "[/哈欠]", "[/可爱]", "[/大兵]", "[/发呆]", "[/害羞]", "[/酷]", "[/大哭]",
			"[/快哭了]", "[/流泪]", "[/流汗]", "[/难过]", "[/奋斗]", "[/饥饿]", "[/呲牙]", "[/可怜]",
			"[/偷笑]", "[/色]", "[/敲打]", "[/抠鼻]", "[/晕]", "[/折磨]", "[/睡]", "[/发怒]",
			"[/撇嘴]", "[/擦汗]", "[/惊恐]", "[/困]", "[/得意]", "[/傲慢]", "[/嘘...]", "[/疑问]",
			"[/左哼哼]", "[/右哼哼]", "[/坏笑]", "[/再见]", "[/委屈]", "[/尴尬]", "[/抓狂]", "[/鼓掌]",
			"[/鄙视]", "[/吐]", "[/阴险]", "[/菜刀]", "[/炸弹]", "[/便便]", "[/衰]", "[/强]", "[/弱]",
			"[/礼物]", "[/蛋糕]", "[/太阳]", "[/月亮]", "[/闪电]", "[/爱心]", "[/示爱]", "[/拥抱]",
			"[/猪头]", "[/玫瑰]", "[/凋谢]", "[/瓢虫]", "[/咒骂]", "[/吓]", "[/冷汗]", "[/NO]",
			"[/拳头]", "[/差劲]", "[/爱你]", "[/OK]", "[/勾引]", "[/胜利]", "[/抱拳]", "[/握手]",
			"[/白眼]", "[/惊讶]", "[/闭嘴]" };

	public static String[] smileId = { "smile_weixiao", "smile_tiaopi",
			"smile_qinqin", "smile_hanxiao", "smile_qiudale", "smile_haqian",
			"smile_keai", "smile_dabing", "smile_fadai", "smile_haixiu",
			"smile_ku", "smile_daku", "smile_kuaikule", "smile_liulei",
			"smile_liuhan", "smile_nanguo", "smile_fendou", "smile_jie",
			"smile_ciya", "smile_kelian", "smile_touxiao", "smile_se",
			"smile_qiaoda", "smile_koubi", "smile_yun", "smile_zhemo",
			"smile_shui", "smile_fanu", "smile_piezui", "smile_cahan",
			"smile_jingkong", "smile_kun", "smile_deyi", "smile_aoman",
			"smile_xu", "smile_yiwen", "smile_zuohengheng", "smile_youhengheng",
			"smile_huaixiao", "smile_zaijian", "smile_weiqu", "smile_ganga",
			"smile_zhuakuang", "smile_guzhang", "smile_bishi", "smile_tu",
			"smile_yinxian", "smile_caidao", "smile_zhadan", "smile_bianbian",
			"smile_shuai", "smile_qiang", "smile_ruo", "smile_liwu",
			"smile_dangao", "smile_taiyang", "smile_yueliang", "smile_shandian",
			"smile_aixin", "smile_shiai", "smile_yongbao", "smile_zhutou",
			"smile_meigui", "smile_diaoxie", "smile_piaochong",
			"smile_zhouma", "smile_xia", "smile_lenghan", "smile_no",
			"smile_quantou", "smile_chajin", "smile_aini", "smile_ok",
			"smile_gouyin", "smile_shengli", "smile_baoquan", "smile_woshou",
			"smile_baiyan", "smile_jingya", "smile_bizui" };

	/**
	 * Built once when the class loads, and it is the only table the scanners consult. A new
	 * emoticon needs a key equal to its exact code text and a value naming an existing R.drawable
	 * field.
	 */
	public static HashMap<String, String> mSmileyTextToId = buildSmileyRes();

	private static HashMap<String, String> buildSmileyRes() {
		HashMap<String, String> result = new HashMap<String, String>(60);
		// 标情标识符与 R 文件中定义的 id 名称对应
		result.put("[/微笑]", "smile_weixiao");
		result.put("[/调皮]", "smile_tiaopi");
		result.put("[/亲亲]", "smile_qinqin");
		result.put("[/憨笑]", "smile_hanxiao");

		result.put("[/糗大了]", "smile_qiudale");

		result.put("[/哈欠]", "smile_haqian");
		result.put("[/可爱]", "smile_keai");
		result.put("[/大兵]", "smile_dabing");
		result.put("[/发呆]", "smile_fadai");

		result.put("[/害羞]", "smile_haixiu");
		result.put("[/酷]", "smile_ku");
		result.put("[/大哭]", "smile_daku");
		result.put("[/快哭了]", "smile_kuaikule");

		result.put("[/流泪]", "smile_liulei");
		result.put("[/流汗]", "smile_liuhan");
		result.put("[/难过]", "smile_nanguo");
		result.put("[/奋斗]", "smile_fendou");

		result.put("[/饥饿]", "smile_jie");
		result.put("[/呲牙]", "smile_ciya");
		result.put("[/可怜]", "smile_kelian");
		result.put("[/偷笑]", "smile_touxiao");

		result.put("[/色]", "smile_se");
		result.put("[/敲打]", "smile_qiaoda");
		result.put("[/抠鼻]", "smile_koubi");
		result.put("[/晕]", "smile_yun");

		result.put("[/折磨]", "smile_zhemo");
		result.put("[/睡]", "smile_shui");
		result.put("[/发怒]", "smile_fanu");
		result.put("[/撇嘴]", "smile_piezui");

		result.put("[/擦汗]", "smile_cahan");
		result.put("[/惊恐]", "smile_jingkong");
		result.put("[/困]", "smile_kun");
		result.put("[/得意]", "smile_deyi");

		result.put("[/傲慢]", "smile_aoman");
		result.put("[/嘘...]", "smile_xu");
		result.put("[/疑问]", "smile_yiwen");
		result.put("[/左哼哼]", "smile_zuohengheng");

		result.put("[/右哼哼]", "smile_youhengheng");
		result.put("[/坏笑]", "smile_huaixiao");
		result.put("[/再见]", "smile_zaijian");
		result.put("[/委屈]", "smile_weiqu");

		result.put("[/尴尬]", "smile_ganga");
		result.put("[/抓狂]", "smile_zhuakuang");
		result.put("[/鼓掌]", "smile_guzhang");
		result.put("[/鄙视]", "smile_bishi");

		result.put("[/吐]", "smile_tu");
		result.put("[/阴险]", "smile_yinxian");
		result.put("[/菜刀]", "smile_caidao");
		result.put("[/炸弹]", "smile_zhadan");

		result.put("[/便便]", "smile_bianbian");
		result.put("[/衰]", "smile_shuai");
		result.put("[/强]", "smile_qiang");
		result.put("[/弱]", "smile_ruo");

		result.put("[/礼物]", "smile_liwu");
		result.put("[/蛋糕]", "smile_dangao");
		result.put("[/太阳]", "smile_taiyang");
		result.put("[/月亮]", "smile_yueliang");

		result.put("[/闪电]", "smile_shandian");
		result.put("[/爱心]", "smile_aixin");
		result.put("[/示爱]", "smile_shiai");
		result.put("[/拥抱]", "smile_yongbao");

		result.put("[/猪头]", "smile_zhutou");
		result.put("[/玫瑰]", "smile_meigui");
		result.put("[/凋谢]", "smile_diaoxie");
		result.put("[/瓢虫]", "smile_piaochong");

		result.put("[/咒骂]", "smile_zhouma");
		result.put("[/吓]", "smile_xia");
		result.put("[/冷汗]", "smile_lenghan");
		result.put("[/NO]", "smile_no");

		result.put("[/拳头]", "smile_quantou");
		result.put("[/差劲]", "smile_chajin");
		result.put("[/爱你]", "smile_aini");
		result.put("[/OK]", "smile_ok");

		result.put("[/勾引]", "smile_gouyin");
		result.put("[/胜利]", "smile_shengli");
		result.put("[/抱拳]", "smile_baoquan");
		result.put("[/握手]", "smile_woshou");

		result.put("[/白眼]", "smile_baiyan");
		result.put("[/惊讶]", "smile_jingya");
		result.put("[/闭嘴]", "smile_bizui");

		return result;
	}

}
