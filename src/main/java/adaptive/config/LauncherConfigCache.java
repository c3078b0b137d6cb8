/*
 * Works out which launcher package applies on this device, keyed by the current home app's
 * package, the device model and the build display string. load() first reads a small XML cache in
 * the app's private files. If that cache is missing, belongs to another home app or carries a
 * version other than VERSION, load() decrypts and inflates a bundled asset, parses it and writes
 * the result back as a new cache. Each parse passes one pull parser through a chain of helpers,
 * and each helper moves it further. The helpers leave their findings in the launcher, romLauncher
 * and defaultLauncher fields, and getLauncher() returns launcher.
 */
package adaptive.config;

import app.util.ZipUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LauncherConfigCache
{
	/**
	 * Cache in the app's private files area, written by writeCache and read by loadCacheFile.
	 */
	private final String FILE_NAME = "adaptive_config_launcher_cache.wxm";
	/**
	 * Asset bytes are decrypted with the default key and then inflated before parsing.
	 */
	private final String ASSET_CONFIG_FILE = "adaptive_config_launcher";
	/**
	 * Written into the cache's verson element; a cache carrying any other number is rebuilt from
	 * the asset.
	 */
	private final int VERSION = 14;
	/**
	 * Set when the cache file opens, then cleared if its dao names another home package or no
	 * version was parsed.
	 */
	private boolean loaded = false;
	/**
	 * -1 means no verson element has been read.
	 */
	private int version = -1;
	private final Context context;
	private final String model;
	private final String display;
	/**
	 * Empty when no single home app resolves, which makes load() return at once.
	 */
	private final String homePackage;
	private String launcher;
	/**
	 * Comes from a rom element without attributes and is used only when no rom matched the display
	 * string.
	 */
	private String romLauncher;

	/**
	 * Read from launcherdef and used whenever no model or rom entry matches.
	 */
	private String defaultLauncher;

	/**
	 * All three keys are captured once here, so a later change of home app is seen only by a new
	 * instance.
	 */
	public LauncherConfigCache(Context context)
	{
		this.context = context;
		model = PlatformInfo.getModel();
		display = readBuildDisplay();
		homePackage = resolveHomePackage(context);
	}

	private static String resolveHomePackage(Context context)
	{
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo ri = context.getPackageManager().resolveActivity(i, 0);
		if (ri.activityInfo == null)
		{
			return "";
		}
		// The framework package is treated as having no home package at all.
		if (ri.activityInfo.packageName.equals("android"))
		{
			return "";
		}
		return ri.activityInfo.packageName;
	}

	/**
	 * The verson element sets version, and a dao for another home package clears loaded. The dao
	 * for this home package is parsed down to its launcher, and then the scan ends. Parse errors
	 * are printed and keep whatever fields were already set, and the stream is closed in every
	 * case.
	 */
	private void readCache(InputStream is)
	{
		try
		{
			XmlPullParserFactory xmlPullParserFactory;
			xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser p = xmlPullParserFactory.newPullParser();
			try
			{
				p.setInput(is, "UTF-8");
			}
			catch (Exception e)
			{
				// fall back to the platform default charset
				p.setInput(new InputStreamReader(is));
				e.printStackTrace();
			}
			int eventCode = p.getEventType();

			while (XmlPullParser.END_DOCUMENT != eventCode)
			{
				if (XmlPullParser.START_TAG == eventCode)
				{
					String tag = p.getName();
					// Attribute 0 is launcherDesktop, the first attribute that writeCache puts on
					// dao.
					if ("dao".equals(tag) && homePackage.equals(p.getAttributeValue(0)))
					{
						readLauncherDef(p, false, "dao");
						break;
					} else if ("verson".equals(tag))
					{
						try
						{
							version = Integer.parseInt(p.getAttributeValue(0));
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else if ("dao".equals(tag) && !homePackage.equals(p.getAttributeValue(0)))
					{
						loaded = false;
					}
				}
				eventCode = p.next();
			}

		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asset path: moves forward to the first launcherdef and keeps its defValue. It returns early
	 * if the dao closes or the document ends first, and in that case the model scan is skipped.
	 */
	private void readDefaultLauncher(XmlPullParser p)
			throws IOException, XmlPullParserException
	{
		int eventCode;
		do
		{
			eventCode = p.next();
			if (XmlPullParser.END_DOCUMENT == eventCode)
				return;
			if (XmlPullParser.END_TAG == eventCode)
			{
				String tag = p.getName();
				if ("dao".equals(tag))
				{
					return;
				}
			}
			if (XmlPullParser.START_TAG == eventCode)
			{
				String tag = p.getName();
				if ("launcherdef".equals(tag))
				{
					defaultLauncher = p.getAttributeValue(null, "defValue");
					break;
				}
			}
		} while (true);
		readModelEntry(p);
	}

	/**
	 * Cache path: reads the default from attribute 0 of launcherdef. If previousTag closes first,
	 * the model scan still runs from that point.
	 */
	private void readLauncherDef(XmlPullParser p, boolean isRomLauncher, String previousTag)
			throws IOException, XmlPullParserException
	{
		if (TextUtils.isEmpty(previousTag))
			return;
		int eventCode;
		do
		{
			eventCode = p.next();
			if (XmlPullParser.END_DOCUMENT == eventCode)
				break;
			if (XmlPullParser.END_TAG == eventCode)
			{
				String tag = p.getName();
				if (previousTag.equals(tag))
				{
					break;
				}
			}
			if (XmlPullParser.START_TAG == eventCode)
			{
				String tag = p.getName();
				if ("launcherdef".equals(tag))
				{
					defaultLauncher = p.getAttributeValue(0);
					break;
				}
			}
		} while (true);
		readModelSection(p, false, "launcherdef");
	}

	/**
	 * Looks for the model whose modelValue equals this device's model, stopping at the end of
	 * launcherdef. For example, with entries A and B and a device of model C, no entry matches and
	 * launcher becomes the default.
	 */
	private void readModelEntry(XmlPullParser p) throws IOException, XmlPullParserException
	{
		int eventCode;
		boolean modelMatch = false;
		do
		{
			eventCode = p.next();
			if (XmlPullParser.END_DOCUMENT == eventCode)
				break;
			if (XmlPullParser.END_TAG == eventCode)
			{
				String tag = p.getName();
				if ("launcherdef".equals(tag))
				{
					break;
				}
			}
			if (XmlPullParser.START_TAG == eventCode)
			{
				String tag = p.getName();
				if ("model".equals(tag))
				{
					String modelValue = p.getAttributeValue(null, "modelValue");
					if (model.equals(modelValue))
					{
						readRomSection(p);
						modelMatch = true;
						break;
					}
				}
			}
		} while (true);
		if (!modelMatch)
			setLauncher(defaultLauncher);
	}

	/**
	 * Matches the cached model through attribute 0, so a cache copied to another model gives the
	 * default instead of the cached launcher.
	 */
	private void readModelSection(XmlPullParser p, boolean isRomLauncher, String previousTag)
			throws IOException, XmlPullParserException
	{
		if (TextUtils.isEmpty(previousTag))
			return;
		int eventCode;
		boolean modelMatch = false;
		do
		{
			eventCode = p.next();
			if (XmlPullParser.END_DOCUMENT == eventCode)
				break;
			if (XmlPullParser.END_TAG == eventCode)
			{
				String tag = p.getName();
				if (previousTag.equals(tag))
				{
					break;
				}
			}
			if (XmlPullParser.START_TAG == eventCode)
			{
				String tag = p.getName();
				if ("model".equals(tag))
				{
					String modelValue = p.getAttributeValue(0);
					if (model.equals(modelValue))
					{
						modelMatch = true;
						break;
					}
				}
			}
		} while (true);
		if (modelMatch)
		{
			readLauncherTag(p, false, "model");
		} else
		{
			setLauncher(defaultLauncher);
		}
	}

	/**
	 * Reads Build.DISPLAY by reflection; any failure returns null, which readRomSection treats as
	 * having no display to match.
	 */
	private String readBuildDisplay()
	{
		String display = null;
		try
		{
			Class<?> clsBuild = Class.forName("android.os.Build");
			Field fieldDisplay = clsBuild.getDeclaredField("DISPLAY");
			display = (String) fieldDisplay.get(clsBuild);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return null;
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
			return null;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		// The placeholder is kept exactly as spelled, so it can match only a rom whose value is
		// that same text.
		if (display == null || display.equals(""))
		{
			display = "UNKOWN";
		}

		return display;
	}

	/**
	 * Picks the launcher from the rom children of a matched model. Say the display is X1, an
	 * attribute-less rom holds A and a rom with value X1 holds B: the result is B. If that rom's
	 * value were X2, the result would be A. If no rom is read at all, the result is the default.
	 */
	private void readRomSection(XmlPullParser p) throws IOException, XmlPullParserException
	{
		int eventCode;
		eventCode = p.next();
		boolean hasDisplay = false;
		boolean romValueMatch = false;
		boolean commonRomFound = false;
		boolean hasRom = false;
		// Both slots start empty so that nothing from an earlier parse carries into this model.
		clearLaunchers();
		if (!TextUtils.isEmpty(display))
		{
			hasDisplay = true;
		}
		while (true)
		{
			if (XmlPullParser.END_DOCUMENT == eventCode)
				break;
			if (XmlPullParser.END_TAG == eventCode)
			{
				String tag = p.getName();
				if ("model".equals(tag))
				{
					break;
				}
			}
			if (XmlPullParser.START_TAG == eventCode)
			{
				String tag = p.getName();
				if ("rom".equals(tag))
				{
					// A rom that has attributes but no matching value is skipped and does not
					// count as a rom.
					int attrCount = p.getAttributeCount();
					if (0 == attrCount)
					{
						commonRomFound = true;
						readLauncherTag(p, true, "rom");
						hasRom = true;
					} else
					{
						if (hasDisplay)
						{
							if (display.equals(p.getAttributeValue(null, "value")))
							{
								romValueMatch = true;
								readLauncherTag(p, false, "rom");
								hasRom = true;
							}
						}
					}
				}
			}
			// readLauncherTag stops on the rom end tag, so this step moves on to the next sibling.
			eventCode = p.next();
		}
		// An exact display match wins over the common rom whatever their order in the file.
		if (!romValueMatch && commonRomFound)
		{
			useRomLauncher();
		}
		if (!hasRom)
		{
			setLauncher(defaultLauncher);
		}
	}

	/**
	 * Reads each launcher child until previousTag closes, and a later one overwrites an earlier
	 * one.
	 */
	private void readLauncherTag(XmlPullParser p, boolean isRomLauncher, String previousTag)
			throws IOException, XmlPullParserException
	{
		if (TextUtils.isEmpty(previousTag))
			return;
		int eventCode;
		while (true)
		{
			eventCode = p.next();
			if (XmlPullParser.END_DOCUMENT == eventCode)
				break;
			if (XmlPullParser.END_TAG == eventCode)
			{
				String tag = p.getName();
				if (previousTag.equals(tag))
				{
					break;
				}
			}
			if (XmlPullParser.START_TAG == eventCode)
			{
				String tag = p.getName();
				if (("launcher").equals(tag))
				{
					// A launcher element that is empty, or that starts with a nested element,
					// gives null.
					String strValue = readText(p);
					if (isRomLauncher)
					{
						romLauncher = strValue;
					} else
					{
						setLauncher(strValue);
					}
				}

			}
		}
	}

	/**
	 * Returns the trimmed text only when the next event is TEXT, whose constant is 4; otherwise it
	 * returns null.
	 */
	private String readText(XmlPullParser parser)
	{
		try
		{
			String result = null;
			if (4 == parser.next())
			{
				if (null != parser.getText())
				{
					result = parser.getText().trim();
				}
			}
			return result;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores only the chosen launcher for this model and home package, stamped with VERSION, so
	 * the next load skips the asset.
	 */
	private void writeCache()
	{
		FileOutputStream fos = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?> \n");
			sb.append("<verson num=\"").append(VERSION).append("\"></verson> \n");
			sb.append("<!-- please do not delete this file, this file can let your app launching very fast --> \n");
			// launcherDesktop must stay the first attribute because readCache compares attribute
			// 0.
			sb.append("<dao launcherDesktop = \"").append(homePackage).append("\"> \n");
			sb.append("<launcherdef defValue = \"").append(defaultLauncher).append("\"> \n");
			sb.append("<model modelValue = \"").append(model).append("\"> \n");
			// When there is no launcher, the model element is left empty and reads back as null.
			if (!TextUtils.isEmpty(launcher))
			{
				sb.append("<launcher>").append(launcher).append("</launcher> \n");
			}
			sb.append("</model>");
			sb.append("</launcherdef>");

			sb.append("</dao>");

			fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			try
			{
				fos.write(sb.toString().getBytes("UTF-8"));
			} catch (Exception e)
			{
				// fall back to the platform default charset
				fos.write(sb.toString().getBytes());
				e.printStackTrace();
			}
			fos.flush();
		} catch (Throwable e)
		{
			e.printStackTrace();
		} finally
		{
			if (null != fos)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void clearLaunchers()
	{
		launcher = null;
		romLauncher = null;

	}

	/**
	 * A dao with more than one attribute is passed over even when attribute 0 matches. Any failure
	 * is printed, and launcher stays wherever parsing had reached; writeCache still stores that
	 * value.
	 */
	private void loadAssetConfig()
	{
		InputStream inputStream = null;
		ByteArrayOutputStream os = null;
		InputStream is = null;
		InputStreamReader isr = null;
		try
		{
			XmlPullParserFactory xmlPullParserFactory;

			inputStream = context.getAssets().open(ASSET_CONFIG_FILE);
			os = new ByteArrayOutputStream();
			byte[] buffer = new byte[12 * 1024];

			int length;
			while ((length = inputStream.read(buffer)) != -1)
			{
				os.write(buffer, 0, length);
			}
			byte[] data = os.toByteArray();
			byte[] outData = EncryptTool.decryptBytesWithDefaultKey(data);
			byte[] config_data = ZipUtils.inflate(outData);
			is = new ByteArrayInputStream(config_data);
			xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser p = xmlPullParserFactory.newPullParser();

			try
			{
				p.setInput(is, "UTF-8");
			} catch (Exception e)
			{
				// fall back to the platform default charset
				p.setInput(isr = new InputStreamReader(is));
				e.printStackTrace();
			}
			int eventCode = p.getEventType();

			while (XmlPullParser.END_DOCUMENT != eventCode)
			{
				if (XmlPullParser.START_TAG == eventCode)
				{
					String tag = p.getName();
					if ("dao".equals(tag) && homePackage.equals(p.getAttributeValue(0))
							&& p.getAttributeCount() <= 1)
					{
						readDefaultLauncher(p);
						break;
					}
				}
				eventCode = p.next();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (is != null)
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			if (os != null)
				try
				{
					os.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			if (isr != null)
				try
				{
					isr.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			if (inputStream != null)
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	private void useRomLauncher()
	{
		launcher = romLauncher;
	}

	/**
	 * openFileInput throws when no cache exists; load() catches this and rebuilds from the asset.
	 */
	private void loadCacheFile() throws FileNotFoundException
	{
		FileInputStream fis = context.openFileInput(FILE_NAME);
		if (fis != null)
		{
			loaded = true;
			readCache(fis);
		} else
		{
			loaded = false;
			version = -1;
		}
		// A cache without a parsed version is never used, even when its dao matched.
		if (version == -1)
		{
			loaded = false;
		}
	}

	/**
	 * Call this before getLauncher(). Unless the cache opened, matched the home package and
	 * carries VERSION, the launcher slots are cleared, the asset is parsed and a fresh cache is
	 * written.
	 */
	public void load()
	{
		if (TextUtils.isEmpty(homePackage))
		{
			return;
		}
		try
		{
			loadCacheFile();
		} catch (Exception e)
		{
			loaded = false;
			e.printStackTrace();
		}
		if (!(loaded && version == VERSION))
		{
			clearLaunchers();
			loadAssetConfig();
			writeCache();
		}
	}

	/**
	 * The parsers also call this to record results, so a call from outside lasts only until the
	 * next load.
	 */
	public void setLauncher(String launcher)
	{

		this.launcher = launcher;

	}

	public String getLauncher()
	{
		return launcher;
	}

	@Override
	public String toString()
	{
		return launcher + " || " + romLauncher + " || " + defaultLauncher;
	}
}
