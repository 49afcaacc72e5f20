/*
 * Lets the user stamp brush images onto a photo opened from the intent's data Uri, erase stamps
 * near a touch, undo, reset, and hand the resulting stamp list back to the caller. The four
 * parallel lists are the editable state. After every change they are copied into four arrays, and
 * those arrays are assigned to cc's fields. cc is then passed to CoolCreator.getBrushDraw, and
 * BitmapEncoder.colorMixer adjusts the result for display. Arrays passed in as extras seed the
 * lists at start. Done returns the arrays as result extras, and finish deletes the file behind the
 * Uri.
 */
package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BrushActivity extends Activity{
	/* Public Constant */
	public final static String id_arrayX = "array x";
	public final static String id_arrayY = "array Y";
	public final static String id_arrayBrush = "array brush";
	public final static String id_layerStyle = "layerStyle";
	public final static String id_uriTarget = "uri target";
	public final static String id_photoTarget = "photo target";
	public final static String id_brightness = "brightness";
	public final static String id_red = "red";
	public final static String id_green = "green";
	public final static String id_blue = "blue";
	/**
	 * ccTemp is a snapshot of the arrays taken at each erase touch. Undo in erase mode restores
	 * it.
	 */
	private CoolComp cc, ccTemp;
	private Spinner spinner_brush;
	ArrayAdapter<String> adapterSpinner;
	private HorizontalListView listview_brush;
	private ImageButton categorybtn, plusbtn, removebtn, undobtn, resetbtn, donebtn;
	private TextView categorytv, plustv, removetv, undotv, resettv, donetv;
	private ImageView brushIV;
	private Bitmap photoTarget;
	private Uri uriTarget;
	/**
	 * Index i across these four arrays describes one stamp. They are rebuilt as new arrays after
	 * each change and set to null when no stamps remain.
	 */
	private float[] arrayX;
	private float[] arrayY;
	private String[] arrayBrush;
	private String[] layerStyle;
	
	/**
	 * These four lists must always stay the same length. Every add, remove and clear touches all
	 * four together.
	 */
	private ArrayList<Float> listX;
	private ArrayList<Float> listY;
	private ArrayList<String> listBrush;
	private ArrayList<String> listLayerStyle;
	
	/**
	 * The spinner shows this array, so a spinner position indexes straight into it when a stamp is
	 * added.
	 */
	private String[] layerMode = {"screen", "lighten", "softlight", "overlay", "multiply", "normal"};
	/**
	 * Each stamp stores the path "brush/"+brushFolder+"/big/"+brushSelect. The large image is
	 * therefore looked up under the same file name as the chosen thumbnail.
	 */
	private String brushFolder = "01";
	private String brushSelect = "01.png";
	/**
	 * Each value is divided by 100 in updateBrushIV. When extras exist, Bundle.getInt returns 0
	 * for any missing key, which replaces these defaults.
	 */
	private int brightness = 100, red = 300, green = 300, blue = 300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_layout);
		/* Lock orientation portrait */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		/*Init*/
		spinner_brush = findViewById(R.id.brushSpinner);
		listview_brush = findViewById(R.id.brushListView);
		brushIV = findViewById(R.id.brushImageView);
		categorybtn = findViewById(R.id.brusCategoryBtn);
		plusbtn = findViewById(R.id.brusPlusBtn);
		removebtn = findViewById(R.id.brusDelBtn);
		undobtn = findViewById(R.id.undoBtn);
		resetbtn = findViewById(R.id.resetBtn);
		donebtn = findViewById(R.id.doneBtn);
		categorytv = findViewById(R.id.brushCategoryText);
		plustv = findViewById(R.id.brushPlusText);
		removetv = findViewById(R.id.brushDelText);
		undotv = findViewById(R.id.undoText);
		resettv = findViewById(R.id.resetText);
		donetv = findViewById(R.id.DoneText);
		adapterSpinner = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,layerMode);
		adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_brush.setAdapter(adapterSpinner);
		listview_brush.setAdapter(createBrushAdapter());//register adapter to listview
		brushIV.setOnTouchListener(touchBrushIV);
		categorybtn.setOnClickListener(clickCategory);categorytv.setOnClickListener(clickCategory);
		plusbtn.setOnClickListener(clickPlus);plustv.setOnClickListener(clickPlus);
		removebtn.setOnClickListener(clickRemove);removetv.setOnClickListener(clickRemove);
		undobtn.setOnClickListener(clickUndo);undotv.setOnClickListener(clickUndo);
		resetbtn.setOnClickListener(clickReset);resettv.setOnClickListener(clickReset);
		donebtn.setOnClickListener(clickDone);donetv.setOnClickListener(clickDone);
		// This must be created before setPlusOrRemoveBrush, because that call writes
		// cc.isDrawSignDel.
		cc = new CoolComp();
		setPlusOrRemoveBrush(false);//set default plus
		Intent intent = getIntent();
		uriTarget = intent.getData();
		
		try {
			// If this throws IOException, the trace is only printed and photoTarget stays null.
			InputStream istr = getContentResolver().openInputStream(uriTarget);
			photoTarget = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		listX = new ArrayList<Float>();
		listY = new ArrayList<Float>();
		listBrush = new ArrayList<String>();
		listLayerStyle = new ArrayList<String>();
		/* get array from extras */
		Bundle extras = intent.getExtras();
		if(extras!=null){
			arrayX = extras.getFloatArray(id_arrayX);
			arrayY = extras.getFloatArray(id_arrayY);
			arrayBrush = extras.getStringArray(id_arrayBrush);
			layerStyle = extras.getStringArray(id_layerStyle);
			brightness = extras.getInt(id_brightness);
			red = extras.getInt(id_red);
			green = extras.getInt(id_green);
			blue = extras.getInt(id_blue);
			/* array to arraylist */
			if(arrayX!=null&&arrayY!=null&&arrayBrush!=null&&layerStyle!=null){
				for(int i=0;i<arrayX.length;i++){
					listX.add(arrayX[i]);
					listY.add(arrayY[i]);
					listBrush.add(arrayBrush[i]);
					listLayerStyle.add(layerStyle[i]);
				}
			}
		}
		// The extras arrays, possibly null, go to cc unchanged, so the first render shows the
		// stamps passed in.
		cc.arrayBrushX = arrayX;
		cc.arrayBrushY = arrayY;
		cc.arrayBrush = arrayBrush;
		cc.arrayLayerStyle = layerStyle;
		/* Update */
		updateBrushIV();
	}
	
	/* Creator method */
	private BaseAdapter createBrushAdapter(){
		ArrayList<GridItem> list_item;
		list_item = new ArrayList<GridItem>();
		AssetManager am;
		am = getResources().getAssets();
		String[] brushIconNames;
		try {
			brushIconNames = am.list("brush/"+brushFolder+"/thumb");
			int z, s=brushIconNames.length;
			for(z=0;z<s;z++){
				GridItem gi = new GridItem();
				InputStream istr = am.open("brush/"+brushFolder+"/thumb/"+brushIconNames[z]);
				gi.gbr = BitmapFactory.decodeStream(istr);
				istr.close();
				gi.text = brushIconNames[z];
				list_item.add(gi);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		/* Return Adapter */
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return list_item.size();
			}
			@Override
			public Object getItem(int position) {
				return list_item.get(position);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				View v = inflater.inflate(R.layout.viewitem, null);
				ImageView image = v.findViewById(R.id.itemImageView);
				final GridItem gi = list_item.get(position);
				image.setImageBitmap(gi.gbr);
				// The thumbnail whose file name matches brushSelect, ignoring case, is shown light
				// gray and all the others blue, marking the current brush.
				image.setBackgroundColor(brushSelect.equalsIgnoreCase(gi.text)?Color.LTGRAY:Color.parseColor("#0815bd"));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						brushSelect = gi.text;
						// Redrawing all items moves the gray highlight to the newly chosen
						// thumbnail.
						notifyDataSetChanged();
					}
				});
				return v;
			}
		};
	}
	
	/* Set Switch Brush */
	private void setPlusOrRemoveBrush(boolean isDrawSignDel){
		if(isDrawSignDel){
			plusbtn.setBackgroundColor(Color.TRANSPARENT);
			removebtn.setBackgroundColor(Color.parseColor("#35e5e5e5"));
		}else{
			plusbtn.setBackgroundColor(Color.parseColor("#35e5e5e5"));
			removebtn.setBackgroundColor(Color.TRANSPARENT);
		}
		cc.isDrawSignDel = isDrawSignDel;
	}
	
	/* Update brushIV */
	private void updateBrushIV(){
		// Example: brightness 100 and red 300 give factors 1.0 and 3.0. With the defaults, red,
		// green and blue are all tripled before display.
		Bitmap bmpBrushDraw = CoolCreator.getBrushDraw(photoTarget, cc, this);
		float lightness = brightness/100f;
		float rx = red/100f;
		float gx = green/100f;
		float bx = blue/100f;
		brushIV.setImageBitmap(BitmapEncoder.colorMixer(bmpBrushDraw, lightness, rx, gx, bx));
	}
	
	/* Touch Listener */
	private View.OnTouchListener touchBrushIV = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			// The coordinates are in the photo's own pixel space, not the view's, so stored stamp
			// positions do not depend on how the image is scaled on screen.
			final float[] coords = getPointerCoords(brushIV,me);
			if (!cc.isDrawSignDel) {
				// Touches outside the square from 0 to MainActivity.SIZE_ART, edges included, are
				// ignored.
				if(coords[0] >= 0 && coords[0] <= MainActivity.SIZE_ART && coords[1] >= 0 && coords[1] <= MainActivity.SIZE_ART){
					/* Limit Array */
					if(listBrush.size()<45){
						listX.add(coords[0]);
						listY.add(coords[1]);
						listBrush.add("brush/"+brushFolder+"/big/"+brushSelect);
						listLayerStyle.add(layerMode[spinner_brush.getSelectedItemPosition()]);
						/* Update array */
						arrayX = new float[listX.size()];
						arrayY = new float[listY.size()];
						arrayBrush = new String[listBrush.size()];
						layerStyle = new String[listLayerStyle.size()];
						for(int i=0;i<listX.size();i++){
							arrayX[i] = listX.get(i);
							arrayY[i] = listY.get(i);
							arrayBrush[i] = listBrush.get(i);
							layerStyle[i] = listLayerStyle.get(i);
						}
						cc.arrayBrushX = arrayX;
						cc.arrayBrushY = arrayY;
						cc.arrayBrush = arrayBrush;
						cc.arrayLayerStyle = layerStyle;
						updateBrushIV();
					}
				}
			}else{
				// With no stamps there is nothing to erase, so no snapshot is taken.
				if(arrayX==null||arrayY==null){
					return false;
				}
				/* Picker arrayBrush/Delete object */
				ccTemp = new CoolComp();
				ccTemp.arrayBrushX = arrayX;
				ccTemp.arrayBrushY = arrayY;
				ccTemp.arrayBrush = arrayBrush;
				ccTemp.arrayLayerStyle = layerStyle;
				// The loop runs from the end so that removing index i does not shift entries still
				// to be checked, while arrayX keeps the old indices. Every stamp within 60 pixels
				// on both axes is removed, not just the top one. Example: a touch at (100,100)
				// removes stamps with x and y in 40..160.
				for(int i=listX.size()-1;i>=0;i--){
					if(coords[0] >= arrayX[i]-60 && coords[0] <= arrayX[i]+60
							&& coords[1] >= arrayY[i]-60 && coords[1] <= arrayY[i]+60){
						listX.remove(i);
						listY.remove(i);
						listBrush.remove(i);
						listLayerStyle.remove(i);
					}
				}
				// When the last stamp is erased the arrays become null, the same as the empty
				// state used by undo and reset.
				if(listX.size()>0){
					arrayX = new float[listX.size()];
					arrayY = new float[listY.size()];
					arrayBrush = new String[listBrush.size()];
					layerStyle = new String[listLayerStyle.size()];
					for(int i=0;i<listX.size();i++){
						arrayX[i] = listX.get(i);
						arrayY[i] = listY.get(i);
						arrayBrush[i] = listBrush.get(i);
						layerStyle[i] = listLayerStyle.get(i);
					}
				}else{
					arrayX = null;
					arrayY = null;
					arrayBrush = null;
					layerStyle = null;
				}
				cc.arrayBrushX = arrayX;
				cc.arrayBrushY = arrayY;
				cc.arrayBrush = arrayBrush;
				cc.arrayLayerStyle = layerStyle;
				updateBrushIV();
			}
			// Returning false leaves the event unconsumed by this listener in both modes.
			return false;
		}
	};
	
	/* Click Listener */
	private View.OnClickListener clickCategory = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A dialog grid of brush categories. Picking one switches back to stamp mode, reloads
			// the thumbnail strip from the category's asset folder, and selects the category's
			// layer style in the spinner.
			final ArrayList<GridItem> list_item = CoolCreator.getListBrushCategory(BrushActivity.this);
			GridViewAdapter catItem = new GridViewAdapter(BrushActivity.this, R.layout.grid_item_layout, list_item);
			final Dialog category_dialog = new Dialog(BrushActivity.this);
			category_dialog.setContentView(R.layout.grid_layout);
			category_dialog.setTitle(R.string.category_brush);
			GridView gridlayout = category_dialog.findViewById(R.id.gridView);
			gridlayout.setAdapter(catItem);
			
			gridlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					setPlusOrRemoveBrush(false);//auto default plus;
					GridItem gi = list_item.get(arg2);
					brushFolder = gi.folderAsset;
					listview_brush.setAdapter(createBrushAdapter());//refresh
					category_dialog.dismiss();
					// The category's layerStyle must be one of the layerMode strings for
					// getPosition to find it.
					spinner_brush.setSelection(adapterSpinner.getPosition(gi.layerStyle));
					listview_brush.setVisibility(View.VISIBLE);/*listview_brush always visible*/
				}
			});
			category_dialog.show();
		}
	};
	
	private View.OnClickListener clickPlus = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setPlusOrRemoveBrush(false);
			updateBrushIV();
		}
	};
	
	private View.OnClickListener clickRemove = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setPlusOrRemoveBrush(true);
			updateBrushIV();
		}
	};
	
	private View.OnClickListener clickUndo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/* Undo and Restore */
			if(!cc.isDrawSignDel){
				if(listBrush.size()>0){
					listX.remove(listX.size()-1);
					listY.remove(listY.size()-1);
					listBrush.remove(listBrush.size()-1);
					listLayerStyle.remove(listLayerStyle.size()-1);
					if(listX.size()>0){
						arrayX = new float[listX.size()];
						arrayY = new float[listY.size()];
						arrayBrush = new String[listBrush.size()];
						layerStyle = new String[listLayerStyle.size()];
						for(int i=0;i<listX.size();i++){
							arrayX[i] = listX.get(i);
							arrayY[i] = listY.get(i);
							arrayBrush[i] = listBrush.get(i);
							layerStyle[i] = listLayerStyle.get(i);
						}
					}else{
						arrayX = null;
						arrayY = null;
						arrayBrush = null;
						layerStyle = null;
					}
					cc.arrayBrushX = arrayX;
					cc.arrayBrushY = arrayY;
					cc.arrayBrush = arrayBrush;
					cc.arrayLayerStyle = layerStyle;
					updateBrushIV();
				}
			}else if(ccTemp!=null){
				/* arrayTemp to array */
				arrayX = ccTemp.arrayBrushX;
				arrayY = ccTemp.arrayBrushY;
				arrayBrush = ccTemp.arrayBrush;
				layerStyle = ccTemp.arrayLayerStyle;
				/* arrayTemp to arraylist */
				listX.clear();
				listY.clear();
				listBrush.clear();
				listLayerStyle.clear();
				// Only arrayX is checked for null. A non-null snapshot always has all four arrays
				// of equal length, because they are built together.
				if(arrayX!=null){
					for(int i=0;i<arrayX.length;i++){
						listX.add(arrayX[i]);
						listY.add(arrayY[i]);
						listBrush.add(arrayBrush[i]);
						listLayerStyle.add(layerStyle[i]);
					}
				}
				cc.arrayBrushX = arrayX;
				cc.arrayBrushY = arrayY;
				cc.arrayBrush = arrayBrush;
				cc.arrayLayerStyle = layerStyle;
				updateBrushIV();
			}
		}
	};
	
	private View.OnClickListener clickReset = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/*Set dialog*/
			AlertDialog.Builder builder = new AlertDialog.Builder(BrushActivity.this);
			builder.setTitle(R.string.reset_brush_confirm);
			builder.setCancelable(true);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listX.clear();
					listY.clear();
					listBrush.clear();
					listLayerStyle.clear();
					arrayX = null;
					arrayY = null;
					arrayBrush = null;
					layerStyle = null;
					cc.arrayBrushX = arrayX;
					cc.arrayBrushY = arrayY;
					cc.arrayBrush = arrayBrush;
					cc.arrayLayerStyle = layerStyle;
					updateBrushIV();
				}
			});
			builder.setNegativeButton(BrushActivity.this.getResources().getString(R.string.no), null);
			AlertDialog ad = builder.create();
			ad.show();
		}
	};

	private View.OnClickListener clickDone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The arrays are returned as they are, which may be null when every stamp was erased
			// or reset.
			Intent resultIntent = new Intent();
			resultIntent.putExtra(id_arrayX, arrayX);
			resultIntent.putExtra(id_arrayY, arrayY);
			resultIntent.putExtra(id_arrayBrush, arrayBrush);
			resultIntent.putExtra(id_layerStyle, layerStyle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	};
	
	/* Method */
	final float[] getPointerCoords(ImageView view, MotionEvent e) {
		// getActionIndex picks the pointer that caused this event, so multi-touch events read the
		// right finger.
		final int index = e.getActionIndex();
		final float[] coords = new float[] { e.getX(index), e.getY(index) };
		Matrix matrix = new Matrix();
		view.getImageMatrix().invert(matrix);
		matrix.postTranslate(view.getScrollX(), view.getScrollY());
		matrix.mapPoints(coords);
		return coords;
	}
	
	/**
	 * Runs on every finish, both after Done and through any other path that calls finish. The
	 * Uri's path is treated as a local file path, and that file is deleted if it exists before the
	 * activity closes.
	 */
	@Override
	public void finish() {
		/* Delete temporary file Uri */
		if (uriTarget != null) {
			File fdelete = new File(uriTarget.getPath());
			if (fdelete.exists()) 
				fdelete.delete();
		}
		super.finish();
	}
}
