package alvevo;

import android.content.Context;
import android.util.Log;

import app.AppContext;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads a dex file from the app's own files directory and invokes a static method of one of its classes by reflection.
 */
public class AlveVoInvoke {
	public static final String dexDir = AppContext.context.getFilesDir().getAbsolutePath()+File.separator+"belnonor"+
			File.separator+"dex";
	  
	/**
	 * @param classPathName
	 *            class to load from the dex file
	 * @param methodName
	 *            name of the static method to invoke
	 * @param classpartypes
	 *            parameter types of the method
	 * @param argsvalues
	 *            arguments passed to the method
	 * @param context
	 *            context used for the optimized dex directory and the parent class loader
	 * @param FileName
	 *            file name inside {@link #dexDir}
	 * @return the method's result, or null on failure
	 */
	public static Object invokeStaticMethod(String classPathName, String methodName, Class[] classpartypes,  
			Object[] argsvalues, Context context, String FileName) { 
	  
		Log.i("AlveVoInvoke", "invokeStaticMethod: ");
		
		try {
			 
			final File optimizedDexOutputPath = context.getDir("dex1", 0);  // 获取app的可用存储     
			String dexpathString = dexDir + File.separator + FileName;
			DexClassLoader cl = new DexClassLoader(dexpathString, 
					optimizedDexOutputPath.getAbsolutePath(),  
                    null, context.getClassLoader());  
			
			Class libProviderClazz = null;  
			libProviderClazz = cl.loadClass(classPathName);  

			Method m = libProviderClazz.getMethod(methodName, classpartypes);  
			return m.invoke(null, argsvalues);  
				
		} catch (SecurityException e) {  
			Log.i("AlveVoInvoke", "invokeStaticMethod : " + e.getMessage() );
			e.printStackTrace();  
		} catch (IllegalArgumentException e) {  
			Log.i("AlveVoInvoke", "invokeStaticMethod : " + e.getMessage() );
			e.printStackTrace();  
		} catch (IllegalAccessException e) {  
			Log.i("AlveVoInvoke", "invokeStaticMethod : " + e.getMessage() );
			e.printStackTrace();  
		} catch (NoSuchMethodException e) {  
			Log.i("AlveVoInvoke", "invokeStaticMethod : " + e.getMessage() );
			e.printStackTrace();  
		} catch (InvocationTargetException e) {  
			Log.i("AlveVoInvoke", "invokeStaticMethod : " + e.getMessage() );
			e.printStackTrace();  
		} catch (ClassNotFoundException e) {  
			Log.i("AlveVoInvoke", "invokeStaticMethod : " + e.getMessage() );
			e.printStackTrace();  
		}  
      
		return null;  
	} 
}
