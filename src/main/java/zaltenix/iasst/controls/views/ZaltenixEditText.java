/*
 * A single-line edit text that can check numbers, report changes and copy itself. CheckNumber
 * accepts text only when it parses as a double within min and max and has no more than precision
 * digits after the dot. The public runnable uses it to replace bad text with GetDefault on the UI
 * thread. SetValueChanged installs a single TextWatcher that passes each edit on to the callback,
 * but skips one edit after isSetValue was set true. CloneView builds a new instance with the same
 * text, size, color, gravity and line count.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;
import zaltenix.iasst.controls.interfaces.IZaltenixEditTextValueChanged;

public class ZaltenixEditText extends EditText implements IZaltenixBaseView{
	public EditText self;
	public IZaltenixEditTextValueChanged iZaltenixEditText;
	/**
	 * When true, the next afterTextChanged clears it and skips the callback, so a change made in
	 * code can go unreported.
	 */
	public boolean isSetValue=false;
	String beforeText="";
	public boolean isNumber=false;
	/**
	 * The defaults cover the whole double range, so only bounds that are set explicitly reject a
	 * value.
	 */
	public double min =-Double.MAX_VALUE,max=Double.MAX_VALUE;
	/**
	 * The largest number of digits allowed after the dot, and also the number of zeros in
	 * GetDefault.
	 */
	public int precision = 0;
	float textsize = 2;
	/**
	 * Stored by the setLines override so CloneView can copy it.
	 */
	int lines;
	String patternString;
	public ZaltenixEditText(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine();
		self = this;
	}
	public ZaltenixEditText(Context context,AttributeSet attrs) {
		super(context,attrs);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine();
		self = this;
		
	}
	
	public void SetReadOnly(boolean isReadOnly)
	{
		this.setEnabled(!isReadOnly);
	}
	
	public String GetDefault(){
		// Builds "0", then a dot and precision zeros: precision 2 gives "0.00" and precision 0
		// gives "0".
		String def = "0";
    	if(precision>0){
    		def +=".";
    	}
    	for(int i=0;i<precision;i++){
    		def+="0";
    	}
    	return def;
	}
	
	public boolean CheckNumber(String v){
		try{
			// Null or empty text counts as invalid.
			if(v==null||v.length()==0) return false;
			double f=Double.parseDouble(v);
			Log.i("js", "min "+min+" max "+max+" v "+f);
			if(f<min||f>max)
				return false;
			
			
			// Splits on a literal dot. With precision 2, "3.145" has a fractional part of length 3
			// and is rejected. "3." splits into one piece and passes.
			if(v.split("\\.").length>1){
				
				Log.i("js", "len "+v.split("\\.")[1].length()+" p "+precision);
				if(v.split("\\.")[1].length()>precision)
				{
					Log.i("js", "len22");
					return false;
				}
				
			}
			
			return true;
		}catch(Exception e){
			Log.i("js", "lenfalse"+e.getMessage());
			return false;
		}
	}
	private Handler handler = new Handler();
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	String v = self.getText().toString();
        	// Text already equal to the default is left as it is.
        	if(v.equals(GetDefault())){
        		return;
        	}
        	
        	if(isNumber&&v.length()>0){
            	try
            	{
            		// The cast means the context must be an Activity; the replacement text is set
            		// on its UI thread.
            		if(!CheckNumber(v)){
            			((Activity)self.getContext()).runOnUiThread(new Runnable() {  
			                public void run() {  
			                	self.setText(GetDefault());
			                }  
			            }); 
            			
            		}
            	}catch(Exception e){
            		((Activity)self.getContext()).runOnUiThread(new Runnable() {  
		                public void run() {  
		                	self.setText(GetDefault());
		                }  
		            }); 
            	}
            }
        }
    };
    private Handler handler1 = new Handler();
    private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
        	if(iZaltenixEditText!=null)
        		iZaltenixEditText.AfterTextChanged(self.getText());
        }
    };
	private TextWatcher textWatcher;
	public void SetValueChanged(final IZaltenixEditTextValueChanged iZaltenixEditText){
		this.iZaltenixEditText = iZaltenixEditText;
		// The previous watcher is removed first, so calling this again replaces the watcher
		// instead of adding a second one.
		if(textWatcher!=null) removeTextChangedListener(textWatcher);
		final ZaltenixEditText text = this;
		textWatcher = new TextWatcher() {
			@Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
				
	        }  
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	           
	        }  
	        @Override  
	        public void afterTextChanged(Editable s) {
	        	Log.i("js", "SetValueChanged "+s.toString()+", isSetValue="+text.isSetValue);
	        	if(text.isSetValue==true){
	        		text.isSetValue=false;
	        		return;
	        	}
	        	iZaltenixEditText.AfterTextChanged(s);
	        }  
			
		};
		addTextChangedListener(textWatcher);
		
	}
	
	
	/**
	 * Accepts digits with an optional dot followed by more digits: "12.5" passes, while "12." and
	 * "-1" fail. The pattern is compiled again on every call.
	 */
	public boolean stringFilter(String str)throws PatternSyntaxException {       
        String regEx="^[0-9]+(\\.[0-9]+)?$";
        Pattern p =Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        Log.i("js", "----"+m.matches()+" "+str+" "+m.replaceAll("").trim());
        return m.matches();
}
	
	
	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		this.lines = lines;
	}
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		textsize = size;
	}
	@Override
	public View CloneView() {
		ZaltenixEditText v = new ZaltenixEditText(getContext());
		ZaltenixBaseView.Clone(v,this);
		v.setText(this.getText());
		// getTextSize returns pixels, so the size is set in COMPLEX_UNIT_PX to keep it exactly the
		// same.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		v.setTextColor(this.getTextColors());
		v.setGravity(this.getGravity());
		// The clone is single-line only when lines is 1 or less.
		v.setSingleLine(lines>1?false:true);
		v.setLines(lines);
		
		return v;
	}
	
	
	
}
