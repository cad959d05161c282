/*
 * Attachment opener with two paths. If the target file already exists with content, downloaded()
 * runs at once; otherwise FinalHttp downloads into that file, moving the progress bar, and then
 * calls downloaded() on success or deletes the partial file on failure. downloaded() marks the
 * work done, shows the open button and calls openFile, which finds a MIME type from the extension
 * and sends ACTION_VIEW; the button repeats that step. The done flag tells onDestroy whether an
 * unfinished download has to be stopped and removed.
 */
package net.calririo.student;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.tsz.afinal.FinalHttp;
import com.net.tsz.afinal.http.AjaxCallBack;
import com.net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.Locale;

import net.calririo.utils.FileManager;

/**
 * 打开通知的 office 等附件: NotifyActivity 传入 "url" 和 "name"; 文件下载到下载目录后交给
 * 能查看该类型的应用(ACTION_VIEW). 已下载过的文件直接打开.
 */
public class ReadOfficeActivity extends BaseActivity {
	private ProgressBar progressBar;
	private TextView tvStatus;
	private Button btnOpen;
	private File file;
	private HttpHandler<File> downloadHandler;
	/**
	 * Set only by downloaded(); stays false while downloading and after a failure.
	 */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_office);
		String name = getIntent().getStringExtra("name");
		String url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.tvTitle)).setText(name == null ? "" : name);
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.read_office_progress);
		tvStatus = (TextView) findViewById(R.id.read_office_status);
		btnOpen = (Button) findViewById(R.id.read_office_open);
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFile();
			}
		});
		btnOpen.setVisibility(View.GONE);
		if (url == null || name == null) {
			tvStatus.setText(R.string.data_loading_fail);
			return;
		}
		// 只取文件名部分, 防止名字中的路径跳出下载目录
		file = new File(FileManager.SDPATH_DOWNLOAD, new File(name).getName());
		// A zero-length file counts as not downloaded and is fetched again.
		if (file.exists() && file.length() > 0) {
			downloaded();
			return;
		}
		tvStatus.setText("正在下载…");
		progressBar.setMax(100);
		// The handler is kept so that onDestroy can stop an unfinished download.
		downloadHandler = new FinalHttp().download(url, file.getAbsolutePath(), new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// count is the total size; when it is 0 the bar is left unchanged, which also
				// avoids dividing by zero.
				if (count > 0) {
					// Multiplying by 100 before dividing keeps the percentage from truncating to
					// 0, and doing it in long avoids overflow: 3,000 of 12,000 bytes gives 25.
					progressBar.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onSuccess(File f) {
				downloaded();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Deletes the partial file so the exists-and-non-empty check will not later treat
				// it as complete.
				file.delete();
				progressBar.setVisibility(View.GONE);
				tvStatus.setText(R.string.data_loading_fail);
			}
		}.progress(true, 200));
	}

	private void downloaded() {
		done = true;
		progressBar.setVisibility(View.GONE);
		btnOpen.setVisibility(View.VISIBLE);
		tvStatus.setText("已下载到 " + file.getAbsolutePath());
		openFile();
	}

	private void openFile() {
		// The extension is taken from the file URI and lower-cased, so REPORT.DOCX maps the same
		// way as report.docx.
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			tvStatus.setText("已下载到 " + file.getAbsolutePath() + "\n没有可以打开此文件的应用");
		}
	}

	@Override
	protected void onDestroy() {
		// 未下载完就离开时停止下载并删掉不完整的文件, 以免下次被当作已下载
		if (downloadHandler != null && !done) {
			downloadHandler.stop();
			file.delete();
		}
		super.onDestroy();
	}
}
