/*
 * Layout inflater factory that takes over creating any view whose text attribute is a resource
 * reference. It parses the reference into an id, creates the view from the framework widget or
 * view packages, and then sets the text by reflection from context.getString. Returning null hands
 * creation back to the inflater's default path.
 */
package mobi.ralvoto.language;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A hack to set text with a resource id.
 */
final class TextSetterFactory implements LayoutInflater.Factory {
	final String[] prefixes = {"android.widget.", "android.view."};

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {


		int resID = 0;
		// Only the first text attribute is checked. A value such as "@2131034112" is parsed to the
		// integer after "@"; any other value leaves resID at 0.
		for(int i=0;i<attrs.getAttributeCount();i++){
			if("text".equals(attrs.getAttributeName(i))){
				String val = attrs.getAttributeValue(i);
				if(val.startsWith("@")){
					resID = Integer.parseInt(val.substring(1));
				}
				break;
			}
		}
		if(resID == 0){
			return null;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// Tries android.widget first, then android.view; a missing class or an inflate failure
		// moves on to the next prefix.
		for(String prefix : prefixes){
			try{
				view = inflater.createView(name, prefix, attrs);
				if(view != null){
					break;
				}
			} catch(InflateException ex){
				continue;
			} catch(ClassNotFoundException ex){
				continue;
			}
		}
		if(view == null){
			return null;
		}
		
		try {
			// Works for any view with a public setText(CharSequence). Reflection failures are
			// ignored, and the view keeps its inflated text.
			Method method = view.getClass().getMethod("setText",CharSequence.class);
			if ( method != null ) {
				method.invoke(view, context.getString(resID));
			}
		} catch(SecurityException ex) {
		} catch(NoSuchMethodException ex) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return view;
	}
}
