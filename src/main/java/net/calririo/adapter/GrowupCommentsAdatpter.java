/*
 * Shows each growth comment as a single line, "name: content", in an ABBTextView. The sender name
 * is styled with a serif typeface and the comments_name colour through spans. Rows reuse a
 * ViewHolder stored in the view's tag. The content and spannableString fields are scratch state
 * that every getView call overwrites.
 */
package net.calririo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.calririo.common.ABBTextView;
import net.calririo.entities.CommentEntity;
import net.calririo.student.R;

/**
 * 成长相册中的今日成长中的评论文字的显示适配器
 */
public class GrowupCommentsAdatpter extends BaseAdapter {

	List<CommentEntity> commentsList;
	Context ctx;
	SharedPreferences preferences;
	SpannableString spannableString;
	String content;

	public GrowupCommentsAdatpter(List<CommentEntity> mCommentsList,Context context) {
		this.commentsList = mCommentsList;
		ctx = context;
	}

	@Override
	public int getCount() {
		return commentsList != null ? commentsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return commentsList == null ? null : commentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		preferences = ctx.getSharedPreferences("abaobao",
				Context.MODE_PRIVATE);
		if (commentsList != null) {
			CommentEntity commentsEntity = commentsList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_growup_comments, null);
				holder = new ViewHolder();
				holder.txt_comments_detail = (ABBTextView) convertView.findViewById(R.id.txt_comments_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null entry or user shows an empty row.
			if (commentsEntity == null) {
				holder.txt_comments_detail.setText("");
				return convertView;
			}
			if (commentsEntity.getUser() == null) {
				holder.txt_comments_detail.setText("");
				return convertView;
			}
			// end marks where the name stops. For user "Amy" and content "hi", content is "Amy:
			// hi" and end is 3, so only "Amy" is styled and the colon is not. A null name becomes
			// the text "null" through string concatenation, with end 0, so nothing is styled.
			int end=0;
			content = commentsEntity.getUser().getSname()+ ": "+ commentsEntity.getContent();
				end =commentsEntity.getUser().getSname()!=null?commentsEntity.getUser().getSname().length():0;

			spannableString = new SpannableString(content);
			// Using EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the name is not
			// drawn into the span.
			spannableString.setSpan(new TypefaceSpan("serif"), 0, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.comments_name)),0, 0 + end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			
			holder.txt_comments_detail.setText(spannableString);
		}
		return convertView;
	}

	class ViewHolder {
		ABBTextView txt_comments_detail;
	}
}
