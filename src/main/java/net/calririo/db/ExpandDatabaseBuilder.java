/*
 * Maps between ExpandEntity and an expand table row. build reads the cursor's current row: the
 * url, mention and state columns hold comma-joined lists that are split back into arrays, and
 * uploadType decides whether the attach_* columns fill a video or an audio attachment. deconstruct
 * runs the other way, joining arrays with commas and writing uploadType 1 or 4 with the matching
 * attachment fields. Its flags and uId parameters are not used.
 */
package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.calririo.entities.AudioEntity;
import net.calririo.entities.ExpandEntity;
import net.calririo.entities.VideoAttachoEntity;

public class ExpandDatabaseBuilder extends DatabaseBuilder<ExpandEntity>{

	@Override
	public ExpandEntity build(Cursor cursor) {
		// Columns are looked up by name, and the caller must already have moved the cursor onto a
		// row.
		int recordid = cursor.getColumnIndex("recordid");
		int urlIndex = cursor.getColumnIndex("url");
		int mentionIndex = cursor.getColumnIndex("mention");
		int stateIndex = cursor.getColumnIndex("state");
		int trendsIndex = cursor.getColumnIndex("trends");
		
		int uploadTypeIndex = cursor.getColumnIndex("uploadType");
		int attach_url = cursor.getColumnIndex("attach_url");
		int attach_pic = cursor.getColumnIndex("attach_pic");
		int attach_size = cursor.getColumnIndex("attach_size");
		int attach_length = cursor.getColumnIndex("attach_length");
		
		ExpandEntity entity = new ExpandEntity();
		
		entity.setRecordid(cursor.getInt(recordid));
		// A NULL column skips the setter. Otherwise "a,b" becomes {"a","b"}; String.split drops
		// trailing empty pieces, so "a,," gives {"a"}.
		if (cursor.getString(urlIndex) != null) {
			entity.setUrlArr(cursor.getString(urlIndex).split(","));
		}
		if (cursor.getString(mentionIndex) != null) {
			entity.setMentionArr(cursor.getString(mentionIndex).split(","));
		}
		if (cursor.getString(stateIndex) != null) {
			entity.setStateArr(cursor.getString(stateIndex).split(","));
		}
		// trends is copied as stored, NULL included.
		entity.setTrends(cursor.getString(trendsIndex));
		
		// Any value other than 1 or 4 leaves both attachments unset.
		int uploadType = cursor.getInt(uploadTypeIndex);
		if (uploadType == 1) {//视频
			VideoAttachoEntity videoEntity = new VideoAttachoEntity();
			videoEntity.video_url = cursor.getString(attach_url);
			videoEntity.video_pic =cursor.getString(attach_pic);
			videoEntity.video_size = cursor.getString(attach_size);
			videoEntity.video_length = cursor.getString(attach_length);
			entity.videoEntity = videoEntity;
		}else if (uploadType == 4) {
			AudioEntity audioEntity = new AudioEntity();
			audioEntity.audio_url = cursor.getString(attach_url);
			audioEntity.audio_pic = cursor.getString(attach_pic);
			audioEntity.audio_size = cursor.getString(attach_size);
			audioEntity.audio_length = cursor.getString(attach_length);
			entity.audioEntity = audioEntity;
		}
		
		return entity;
	}

	@Override
	public ContentValues deconstruct(ExpandEntity entity, int flags,String uId) {
		ContentValues values = new ContentValues();

		// recordid is always written, since ExpandDao uses it to choose between update and insert.
		values.put("recordid", entity.getRecordid());
		
		
		// A null array leaves the url key out, so an update keeps the stored value. Otherwise the
		// items are joined with commas: {"a","b","c"} gives "a,b,c", and an empty array gives "".
		if (entity.getUrlArr() != null) {
			final StringBuffer urls = new StringBuffer();
			for (int i = 0, len = entity.getUrlArr().length; i < len; i++) {
				if (i == 0) {
					urls.append(entity.getUrlArr()[i]);
				} else {
					urls.append("," + entity.getUrlArr()[i]);
				}
			}
			values.put("url", urls.toString());
		}
		
		if (entity.getMentionArr() != null) {
			final StringBuffer mentions = new StringBuffer();
			for (int i = 0, len = entity.getMentionArr().length; i < len; i++) {
				if (i == 0) {
					mentions.append(entity.getMentionArr()[i]);
				} else {
					mentions.append("," + entity.getMentionArr()[i]);
				}
			}
			values.put("mention", mentions.toString());
		}
		if (entity.getStateArr() != null) {
			final StringBuffer states = new StringBuffer();
			for (int i = 0, len = entity.getStateArr().length; i < len; i++) {
				if (i == 0) {
					states.append(entity.getStateArr()[i]);
				} else {
					states.append("," + entity.getStateArr()[i]);
				}
			}
			values.put("state", states.toString());
		}
		
		// The audio block runs after this one and puts the same keys, so when both attachments are
		// set the row ends up with uploadType 4 and the audio values.
		if (entity.videoEntity != null) {
			int uploadType = 1;
			values.put("uploadType", uploadType);
			values.put("attach_url", entity.videoEntity.video_url);
			values.put("attach_pic", entity.videoEntity.video_pic);
			values.put("attach_size", entity.videoEntity.video_size);
			values.put("attach_length", entity.videoEntity.video_length);
		}
		if (entity.audioEntity != null) {
			int uploadType = 4;
			values.put("uploadType", uploadType);
			values.put("attach_url", entity.audioEntity.audio_url);
			values.put("attach_pic", entity.audioEntity.audio_pic);
			values.put("attach_size", entity.audioEntity.audio_size);
			values.put("attach_length", entity.audioEntity.audio_length);
		}
		// trends is always put, even as null, so saving an entity without trends sets that column
		// to NULL.
		values.put("trends", entity.getTrends());
		return values;
	}

}
