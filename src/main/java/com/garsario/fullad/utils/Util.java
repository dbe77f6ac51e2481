/*
 * Provides helpers for an ad module: checking which apps are installed, reading ad settings from
 * asset text files or a remote JSON config, turning comma-separated ad lists into Data entries,
 * and posting click statistics over HTTP. selectFromJson combines packJson and getInstalledApps to
 * put ads for apps not yet installed first. readJson stores the content_id in Constants, and
 * sendAdClick later reads it, so the config fetch must succeed before clicks are reported with the
 * right id. Failures are printed and turned into empty, false or null results rather than thrown.
 */
package com.garsario.fullad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.garsario.fullad.config.Constants;
import com.garsario.fullad.entity.Data;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Used by the instance methods for the package manager and assets; the static methods take
	 * their own context instead.
	 */
	private Context context;

	public Util(Context context) {
		this.context = context;
	}
	
	/**
	 * @param context 上下文
	 * @param packageName 包名
	 * @return 是否已安装
	 */
	public static boolean getPackage(Context context, String packageName) {
		// Any failure, whether NameNotFoundException for a missing package, another exception or
		// an Error from the lookup, leaves installed false, so true comes only from a non-null
		// PackageInfo.
		boolean installed = false;
		try {
			PackageInfo installedPackageInfo = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (installedPackageInfo != null) {
				return true;
			}
		} catch (NameNotFoundException e) {
			installed = false;
		} catch (Exception e) {
			installed = false;
		} catch (Error error) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * 根据参数,创建请求数据
	 * 
	 * @param params
	 * @param encode
	 */
	public static StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		// Joins key=value pairs with '&', encoding only the values with the given charset while
		// keys go in unchanged; {a: "x y"} with UTF-8 gives a=x+y.
		StringBuffer sBuffer = new StringBuffer();
		try {
			Iterator<Entry<String, String>> it = params.entrySet()
					.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				sBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			// Drops the trailing '&'; with an empty map the buffer is empty, deleteCharAt(-1)
			// throws, and the catch returns the empty buffer.
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sBuffer;
	}
	
	public List<String> getInstalledApps() {
		List<String> listInstalled = new ArrayList<String>();
		PackageManager pm = context.getApplicationContext()
				.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Only packages with a non-null versionName are listed.
			if (packageInfo.versionName != null) {
				listInstalled.add(packageInfo.packageName);
			}
		}
		return listInstalled;
	}
	
	public boolean isHavePackage(String pName) {
		// Rebuilds the full installed list on every call and compares names exactly.
		List<String> listInstalled = getInstalledApps();
		for (String string : listInstalled) {
			if (string.equals(pName)) {
				return true;
			}
		}
		return false;
	}
	
	public List<Data> packJson(String value) {
		List<Data> listData = new ArrayList<Data>();
		Data data;
		try {
			JSONObject dataJson = new JSONObject(value);
			String pic_src = dataJson.getString("pic_src");
			String click_url = dataJson.getString("click_url");
			String click_url2 = dataJson.getString("click_url2");
			// The three fields are parallel comma-separated lists; pic_src sets how many entries
			// are built, and a shorter click_url or click_url2 list gives later entries empty
			// strings.
			String[] picSrcs = pic_src.split(",");
			String[] clickUrl = click_url.split(",");
			String[] clickUrl2 = click_url2.split(",");
			for (int i = 0; i < picSrcs.length; i++) {
				data = new Data();
				data.setIconUrl(picSrcs[i]);
				if (clickUrl.length > i) {
					data.setGoogleUrl(clickUrl[i]);
					// The package name is the text after the last '=', so a click URL ending in
					// id=com.x.y gives com.x.y; with no '=' lastIndexOf is -1 and the whole URL is
					// kept.
					data.setPackageName(clickUrl[i].substring(clickUrl[i]
							.lastIndexOf("=") + 1));
				} else {
					data.setGoogleUrl("");
					data.setPackageName("");
				}
				if (clickUrl2.length > i) {
					data.setAbsUrl(clickUrl2[i]);
				} else {
					data.setAbsUrl("");
				}
				listData.add(data);
			}

		} catch (JSONException e) {
			// All JSON reads happen before the loop, so a missing key or bad JSON leaves the
			// returned list empty.
			e.printStackTrace();
		}
		return listData;
	}
	
	/**
	 * 请求地址，得到请求结果信息
	 * 
	 * @param params
	 * @param encode
	 */
	public boolean postServerData(Map<String, String> params, String encode) {
		// Returns true only on HTTP 200; any other status or an I/O error gives false.
		StringBuffer sBuffer = getRequestData(params, encode);
		// The URL-encoded body is ASCII, so the byte count used for Content-Length matches the
		// characters sent.
		byte[] postData = sBuffer.toString().getBytes();
		HttpURLConnection connection = null;
		String path = "http://ads.example/ad/click2_stats";
		try {
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoOutput(true);// 使用 URL 连接进行输出
			connection.setRequestMethod("POST");// 设置请求方式
			connection.setUseCaches(false);// 忽略缓存
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					String.valueOf(postData.length));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(postData);// 输入参数
			outputStream.flush();
			outputStream.close();
			int response = connection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				System.out.println("postResponse = " + response + ">>><<<"
						+ new String(postData));
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return true.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}
	

	/**
	 * 将输入流读入字节数组并返回，出错或关闭流失败时返回null
	 */
	public byte[] read(InputStream in) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024]; // 缓冲区
		int len = 0;
		try {
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			return outStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Returning from finally replaces the array already chosen in the try, so a failed
				// close yields null even after a full read.
				return null;
			}
		}
		return null;
	}
	
	public BitmapDrawable readAssetsDrawable(String filePath) {
		InputStream inputStream = null;
		BitmapDrawable drawable = null;
		Bitmap bitmap = null;
		try {
			// Returns null if the asset can't be opened or decoding throws; the stream is closed
			// in every case.
			inputStream = context.getResources().getAssets().open(filePath);
			bitmap = BitmapFactory.decodeStream(inputStream);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}
	
	/**
	 * 获取本地assets的txt文件，并解析为Map
	 * 
	 * @param fileName
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map readAssetsTxt(String fileName) {
		Map map = new HashMap();
		int i = 0;
		try {
			InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				i++;
				if (i == 1) {
					// Values are the trimmed text after the first '='; a line with no '=' keeps
					// its whole text because indexOf gives -1.
					map.put("drawable", line.substring(line.indexOf("=") + 1).trim());
				}
				if (i == 2) {
					map.put("package", line.substring(line.indexOf("=") + 1).trim());
				}
				if (i >= 3 && i <= 6) {
					Data data = new Data();
					// Each button line is split into icon, store link and extra link fields and
					// needs at least three of them, since datas[1] and datas[2] are read without a
					// length check.
					String[] datas = line.split(",");
					// Empty fields leave the setters uncalled, so those Data properties keep their
					// defaults rather than empty strings.
					if (!datas[0].substring(datas[0].indexOf("=") + 1).trim().equals("")) {
						data.setIconUrl(datas[0].substring(datas[0].indexOf("=") + 1));
					}
					if (!datas[1].substring(datas[1].indexOf("=") + 1).trim().equals("")) {
						String googleUrl = datas[1].substring(datas[1].indexOf("=") + 1);
						data.setGoogleUrl(googleUrl);
						data.setPackageName(googleUrl.substring(googleUrl.lastIndexOf("=") + 1));
					}
					// The third field is kept only when longer than 11 characters and the four
					// characters after its '=' are http; a short value such as abs=none is
					// skipped.
					if (datas[2].length() > 11 && datas[2].substring(datas[2].indexOf("=") + 1, datas[2].indexOf("=") + 5).equals("http")) {
						data.setAbsUrl(datas[2].substring(datas[2].indexOf("=") + 1));
					}
					map.put("button" + (i - 2), data);
				}
				if (i == 7) {
					map.put("ad_type", line.substring(line.indexOf("=") + 1).trim());
				}
			}
			// The reader is closed only when reading completes without an exception.
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取远程json文件，并返回结果
	 */
	public String readJson() {
		String result = "";
		JSONObject mJSON;
		try {
			// Two fetches: the config object supplies the data URL and content_id, then the "data"
			// field of the second response is returned, or an empty string on any failure.
			mJSON = new JSONObject(HttpClientUtil.getString("http://ads.example/config/ad?json&group=2"));
			if (mJSON != null && mJSON.length() > 0) {
				String dataUrl = mJSON.getString("url");
				// Kept globally for sendAdClick, which sends whatever value this last stored.
				Constants.content_id = mJSON.getString("content_id");
				result = new JSONObject(HttpClientUtil.getString(dataUrl))
						.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 读取本地assets中的友盟配置（每行 key=value）
	 * 
	 * @param fileName
	 */
	public Map<String, String> readUMengTxt(String fileName) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Only the text between the first and second '=' is kept, so a value containing
				// '=' is cut short; lines without '=' are skipped and a repeated key keeps its
				// last value.
				String[] datas = line.split("=");
				if (datas.length > 1) {
					map.put(datas[0], datas[1]);
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	public List<Data> selectFromJson(String json) throws Exception{
		List<Data> listBefore = new ArrayList<Data>();
		List<Data> listAfter = new ArrayList<Data>();
		List<Data> listData = packJson(json);
		int count = 0;
		List<String> listInstalled = getInstalledApps();
		// An empty parse gives null, not an empty list, so callers must check for it.
		if (listData == null || listData.size() == 0) {
			return null;
		}
		for (Data data : listData) {
			boolean notInstalled = true;
			for (String strPackage : listInstalled) {
				// packJson always sets a package name, empty if no link, so this comparison has a
				// non-null receiver.
				if (data.getPackageName().equals(strPackage)) {
					notInstalled = false;
					break;
				}
			}
			if (notInstalled) {
				listBefore.add(data);
			} else {
				listAfter.add(data);
			}
		}
		// Not-installed ads come first in their original order and are returned in full when there
		// are four or more; otherwise installed ones fill up to four, so 2 not installed and 5
		// installed give those 2 plus the first 2 installed.
		if (listBefore.size() >= 4) {
			return listBefore;
		} else {
			count = listBefore.size();
			for (int i = 0; i < 4 - count && i < listAfter.size(); i++) {
				listBefore.add(listAfter.get(i));
			}
		}
		return listBefore;
	}
	
	
	public void sendAdClick(int num){
        // Reports a click for slot num, tagged with the content_id stored by readJson; failures
        // are printed and ignored.
        String url="http://ads.example/ad/data_stats?content_id="+Constants.content_id+"&num="+num;
        try {
        	HttpClientUtil.getJSON(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
