/*
 * Copies request parameters, or any Map of values, onto a bean's writable JavaBean properties, and
 * offers small helpers for showing form errors. The FormBean overloads first clear the bean's
 * errors when asked to, which is the default. They then fall through to populateBean(Map, Object),
 * which matches each map key to a property by name. It hands the raw value to one of the two
 * convert methods to get the setter's parameter type. populateErrors copies a Hashtable of
 * messages into the FormBean, and the two background methods choose the CSS class ErrRow or
 * NormRow.
 */
package com.ixtador.util;

import com.ixtador.beans.formbeans.FormBean;
import com.ixtador.mvc.Err;
import com.ixtador.mvc.GenericMessage;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

public class FormUtil {
	
	private static Category cat = Category.getInstance(FormUtil.class);

	public FormUtil() {
	}
	
	/**
	 * The overloads without a clearErrors flag pass true, so the form's old errors are removed
	 * before it is filled.
	 */
	public static void populateBean(HttpServletRequest request, FormBean formbean) {
		populateBean(request.getParameterMap(),formbean, true);
	}
	
	public static void populateBean(HttpServletRequest request, FormBean formbean, boolean clearErrors) {
		populateBean(request.getParameterMap(),formbean, clearErrors);
	}
	
	public static void populateBean(Map properties, FormBean formbean) {
		populateBean(properties, formbean,true);
	}
		
	/**
	 * Does nothing for a null formbean. With clearErrors false, errors already on the bean are
	 * kept through this pass.
	 */
	public static void populateBean(Map properties, FormBean formbean, boolean clearErrors) {
		if(formbean==null) return;
		
		cat.debug("See formbean got in FormUtil.populateBean "+formbean + " is null "+(formbean==null));
		
		//Clear errors[] from the Message Object
		//
		//Errors are cleared from the form only when requested,
		//not every time the form is filled up.
		
		if(clearErrors)
			formbean.clearErrors();
		
		populateBean(properties, (Object)formbean);
	}
	
	//For population of normal values
	public static void populateBean(HttpServletRequest req, Object bean) {
		populateBean(req.getParameterMap(),bean);
	}
	
	/**
	 * Each key is compared with every property name, and keys with no matching property are
	 * ignored. Exceptions from introspection, conversion or setters are caught and logged, so one
	 * bad value leaves only that property unset.
	 */
	public static void populateBean(Map properties, Object bean) {	
		Iterator keys = properties.keySet().iterator();		
		
		try {
			BeanInfo binfo = Introspector.getBeanInfo(bean.getClass());
			PropertyDescriptor pd[]  = binfo.getPropertyDescriptors();
			cat.debug("pd "+pd+" there are properties "+pd.length);
			
			while(keys.hasNext()) {
				try {
					String paramname = (String) keys.next();
					sb1: for(int i=0;i<pd.length;i++) {
						try {
							if(pd[i].getName().equals(paramname)) {
								
								cat.debug("Property Name "+pd[i].getName()+" Method Name "+pd[i].getWriteMethod());
								Method method = pd[i].getWriteMethod();
								
								//if the bean does not have getter method, Return type will be null. 
								cat.debug("Printing its get Method Property Name "+pd[i].getName()+" GET Method Name "+pd[i].getReadMethod());
								
								
								Class paramtype = pd[i].getPropertyType();
								  
								// Read-only properties have no write method, and indexed-only
								// properties report a null property type, so both are skipped.
								if(method==null || paramtype==null) continue sb1;
								
								
								
								if(paramtype.isArray()) {
									Class clazz = paramtype.getComponentType();
									cat.debug("Inside isArray component Type is "+clazz);
									cat.debug("Printing Array contents before invoking "+Arrays.asList(convert((Object[]) properties.get(paramname), clazz)));
									// The map value must be an Object[] here. For example,
									// {"1","2"} for an int[] property becomes int[]{1,2}. The
									// debug line above also converts the values, so a bad element
									// fails there, before the setter runs.
									method.invoke(bean, new Object[] {convert((Object[]) properties.get(paramname),clazz)});
									cat.debug("Successfully invoked method "+pd[i].getWriteMethod());
								}//end of if(paramtype.isArray())
								else {
									Object tempobj = properties.get(paramname);
									// Servlet parameter maps hold String[] values, so a scalar
									// property takes only the first element. For example,
									// age={"42"} with setAge(int) sets 42. An empty array throws
									// here, and the inner catch logs it.
									if(tempobj.getClass().isArray()) {	
										tempobj = ((Object[])tempobj)[0];
									}
									
									if(tempobj instanceof String) {
										tempobj=Util.parseData((String) tempobj);	
										
									}
									
									// When Util.parseData yields null the setter is not called, so
									// the property keeps whatever value it had before.
									if(tempobj!=null) {
										method.invoke(bean, new Object[] {convert(tempobj,paramtype)});
										
										//Call the getter to log the value
										//that has been set on the field
										
										Method getterMethod = pd[i].getReadMethod();
										cat.debug("See getterMethod "+getterMethod+" for variable "+pd[i].getName());
										if(getterMethod!=null) {
											// The getter's result is used only in the debug
											// message below.
											Object objretval = getterMethod.invoke(bean,null);
											cat.debug("Successfully invoked method "+pd[i].getWriteMethod()+" if callled with get then return would be "+objretval);
										}
									}
									
									
								}//end of else
								
							}// end of if(pd[i].getName().equals(paramname))
						}
						catch(Exception e) {
							// Because this catch is inside the for loop, a failure only skips this
							// property. One example is a NumberFormatException from "abc" for an
							// int property.
							cat.debug("Exception in for loop /**2*/ "+e);
							cat.error("Exception in for loop /**2*/",e);
						}
					}//end of for
					
			
			
				}
			
				catch(Exception e) {
					cat.debug("Exception in while loop /**1*/"+e);
				}
			
			}// end of while
			
			
		}//end of try
			catch(Exception e) {
				cat.error("Exception ",e);
			}
	}


	/**@param val
	 * @param clazz
	 *
	 * Method to convert String type to different data types of java.
	 * return Object of type equivalent to class passed by user
	 */
	public static Object convert(Object val, Class clazz) {
		// val must be a String for every numeric, Character and Boolean target. A primitive target
		// and its wrapper give the same wrapper object, which reflection unboxes for primitive
		// setters. Unparseable text throws NumberFormatException, an empty string throws on charAt
		// for Character, and any type not listed throws RuntimeException.
		cat.debug("Inside FormUtil.convert trying to convert "+val+" to class "+clazz);
		if(val==null) return null;
		
		if(clazz.equals(String.class)) {
			return (String) val;
		} else
		if(clazz.equals(Byte.TYPE) || clazz.equals(Byte.class))
			return new Byte((String) val);
		else
		if(clazz.equals(Short.TYPE) || clazz.equals(Short.class))
			return new Short((String) val); 
		else
		if(clazz.equals(Character.TYPE) || clazz.equals(Character.class))
			return new Character(((String) val).charAt(0));
		else
		if(clazz.equals(Integer.TYPE) || clazz.equals(Integer.class))
			return new Integer((String) val);
		else
		if(clazz.equals(Float.TYPE) || clazz.equals(Float.class))
			return new Float((String) val);
		else
		if(clazz.equals(Long.TYPE) || clazz.equals(Long.class))
			return new Long((String) val);
		else
		if(clazz.equals(Boolean.TYPE) || clazz.equals(Boolean.class)) {
			cat.debug("Inside FormUtil is boolean or Boolean is true Returning "+new Boolean((String) val));
			// new Boolean(String) gives true only for "true" in any case, so "yes" or "1" gives
			// false.
			return	new Boolean((String) val);
		}
		else
		if(clazz.equals(Double.TYPE) || clazz.equals(Double.class))
			return new Double((String) val);
		else if(clazz.equals(Hashtable.class))
			return (Hashtable) val;
		else if(clazz.equals(Vector.class))
			return (Vector) val;
		
		else
		throw new RuntimeException("Custom Type "+clazz+" not implementated");
	}

	/**@param vals
	 * @param clazz
	 *
	 * Method to convert String[] data type to different data types of java.
	 * return Object of type equivalent to class passed by user
	 * */
	public static Object convert(Object[] vals, Class clazz) {
		// Every element is cast to String except for the Hashtable and Vector targets. Wrapper
		// classes give wrapper arrays and primitive TYPEs give primitive arrays. For example,
		// {"3","4"} with Integer.class gives Integer[]{3,4}, but with Integer.TYPE it gives
		// int[]{3,4}.
		if(clazz.equals(Integer.class)) {
			Integer[] tmpval = new Integer[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Integer((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Byte.class)) {
			Byte[] tmpval = new Byte[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Byte((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Boolean.class)) {
			Boolean[] tmpval = new Boolean[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Boolean((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Short.class)) {
			Short[] tmpval = new Short[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Short((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Long.class)) {
			Long[] tmpval = new Long[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Long((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Double.class)) {
			Double[] tmpval = new Double[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Double((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Float.class)) {
			Float[] tmpval = new Float[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Float((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Character.class)) {
			Character[] tmpval = new Character[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= new Character(((String) vals[i]).charAt(0));
			return tmpval;
		} else
		if(clazz.equals(Integer.TYPE)) {
			int[] tmpval = new int[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= Integer.parseInt((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Byte.TYPE)) {
			byte[] tmpval = new byte[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]=  Byte.parseByte((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Boolean.TYPE)) {
			boolean[] tmpval = new boolean[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]=  Boolean.valueOf((String) vals[i]);
				
			return tmpval;
		} else
		if(clazz.equals(Short.TYPE)) {
			short[] tmpval = new short[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= Short.parseShort((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Long.TYPE)) {
			long[] tmpval = new long[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= Long.parseLong((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Double.TYPE)) {
			double[] tmpval = new double[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= Double.valueOf((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Float.TYPE)) {
			float[] tmpval = new float[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= Float.valueOf((String) vals[i]);
			return tmpval;
		} else
		if(clazz.equals(Character.TYPE)) {
			char[] tmpval = new char[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= ((String) vals[i]).charAt(0);
			return tmpval;
		}else
		if(clazz.equals(String.class)) {
			String[] tmpval = new String[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= (String) vals[i];
			return tmpval;
		}
		else
		if(clazz.equals(Hashtable.class)) {
			Hashtable[] tmpval = new Hashtable[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= (Hashtable) vals[i];
			return tmpval;
		}
		else
		if(clazz.equals(Vector.class)) {
			Vector[] tmpval = new Vector[vals.length];
			for(int i=0;i<vals.length;i++)
				tmpval[i]= (Vector) vals[i];
			return tmpval;
		}
		
		
		// Unlike the single-value convert, an unlisted component type returns null instead of
		// throwing. populateBean then passes that null to the array setter.
		return null;
	}


    
    
    /**
	 * This function returns the class background for the error table.
	 * @param iserr	a non-empty value selects the error row class, otherwise the normal row class
	 * */
	public static String getErrTableBackground(String iserr){
		// Util.parseData decides whether iserr counts as present, and a non-null result selects
		// "ErrRow".
		if(Util.parseData(iserr)!=null)
		   return "ErrRow";
		else
		   return "NormRow";
	}
	
	/**Returns the CSS class name for the background of the error table:
	 * "ErrRow" if there is an error message, otherwise "NormRow".
	 */
	public static String getErrTableBackgroundClass(GenericMessage err) {
		cat.info("Entering getErrTableBackgroundClass method");
		
		// A null message object is passed on as null instead of being dereferenced.
		if(err == null) {
			//Pass null
			return getErrTableBackground(null);
		}
		//If there is an err pass the error object as the message
		else {
			return getErrTableBackground(err.getMessage());
		}
		
		
	}
	
	
	public static void populateErrors(Hashtable hasherrors, FormBean fb) {
		cat.info("HashErro is "+hasherrors);
		// A null hashtable adds nothing. fb is used without a null check.
		if(hasherrors==null) return;
	    Enumeration keys = hasherrors.keys();
	    
	    String key = null;
        
        
        while(keys.hasMoreElements()){
	     key = (String) keys.nextElement();
	     // Each key becomes an error on the form bean whose Err holds the value followed by
	     // "<br>". For example, "email" mapped to "Required" gives "Required<br>". Keys must be
	     // Strings for the cast above, and Hashtable enumeration gives no fixed order.
	     fb.addError(key,new Err(hasherrors.get(key)+"<br>"));
	   }
	   cat.info("after populating");
		
	}
}
