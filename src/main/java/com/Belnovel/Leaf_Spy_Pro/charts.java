/*
 * Draws line and bar charts onto the canvas of a panel, with axes, gridlines, secondary scales,
 * titles and x-axis labels. Callers fill a _linedata or _bardata through the add-point and
 * add-color methods, set ranges and titles on a _graph, then call _drawlines or _drawbars. Each of
 * these binds a canvas to the target panel, clears it, calls _drawaxes and then plots the data.
 * _drawaxes rebuilds the graph's _graphinternal pixel layout on every call, and _valuetoy reads
 * that layout, so values can only be mapped to pixels after _drawaxes has run for the current
 * panel size. The two static typefaces used for every piece of text are loaded by
 * _process_globals, which has to run before any drawing.
 */
package com.Belnovel.Leaf_Spy_Pro;

import android.graphics.Paint;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.Accessibility;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import b4a.example.dateutils;

public class charts{
	private static charts mostCurrent = new charts();
	public Common __c = null;
	public dateutils _dateutils = null;
	public main _main = null;
	public scanner _scanner = null;
	public setup _setup = null;
	public showlog _showlog = null;
	public lang _lang = null;
	public starter _starter = null;
	public dbxauth _dbxauth = null;
	public httputils2service _httputils2service = null;
	public xuiviewsutils _xuiviewsutils = null;
	
	/**
	 * Regular face for axis numbers, axis captions and point labels; it stays null until
	 * _process_globals has run.
	 */
	public static TypefaceWrapper _typeface_norm = null;
	/**
	 * Bold face, used only for the Title, Title0 and Title1 lines.
	 */
	public static TypefaceWrapper _typeface_bold = null;
	public static Accessibility.Accessibility2 accessibility = null;
    
	public  charts(){}

/**
 * Loads both static typefaces from asset files and returns an empty string, as the other module
 * methods do.
 */
public static String _process_globals() throws Exception{
_typeface_norm = new TypefaceWrapper();
// The asset name comes from main.decodeString; the wrapper created on the line above is replaced
// by the converted one.
_typeface_norm = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(), TypefaceWrapper.LoadFromAssets(main.decodeString(new byte[]{}, 329517)));
_typeface_bold = new TypefaceWrapper();
_typeface_bold = (TypefaceWrapper) AbsObjectWrapper.ConvertToWrapper(new TypefaceWrapper(), TypefaceWrapper.LoadFromAssets(main.decodeString(new byte[]{}, 796903)));
accessibility = new Accessibility.Accessibility2();
return "";
}

 /**
  * Pixel layout filled in by _drawaxes. Screen y grows downwards, so maxY (top of the plot) is
  * smaller than originY (the x-axis row); gh is their difference, gw the plot width, zeroY the row
  * of value 0, and intervalX the horizontal distance between consecutive points.
  */
 public static class _graphinternal{
	public boolean IsInitialized;
	public int originX;
	public int zeroY;
	public int originY;
	public int maxY;
	public float intervalX;
	public int gw;
	public int gh;
	public void Initialize() {
		IsInitialized = true;
		originX = 0;
		zeroY = 0;
		originY = 0;
		maxY = 0;
		intervalX = 0f;
		gw = 0;
		gh = 0;
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}
 /**
  * Caller-set description of one chart: left axis range and gridline spacing, titles, colors, and
  * up to three secondary label scales laid onto the same gridlines.
  */
 public static class _graph{
	public boolean IsInitialized;
	/**
	 * Overwritten with a fresh instance by every _drawaxes call, so values a caller puts here do
	 * not survive a draw.
	 */
	public _graphinternal GI;
	public String Title1;
	public String Title0;
	public String Title;
	public String YAxis;
	public String XAxis1;
	public String XAxis2;
	/**
	 * When YStart < 0 < YEnd the chart gets a zero line, and non-stacked bars grow up or down from
	 * it.
	 */
	public float YStart;
	public float YEnd;
	/**
	 * Value distance between gridlines; (YEnd-YStart)/YInterval is the number of gridline steps
	 * used throughout _drawaxes.
	 */
	public float YInterval;
	public int AxisColor;
	public int YAxisColor0;
	public int YAxisColor1;
	public int YAxisColor2;
	public int YAxisColor3;
	public int Title1Color;
	/**
	 * In stacked mode the gridlines are split into nPlots bands, each labelled with its own scale.
	 */
	public boolean Stacked;
	public int nPlots;
	/**
	 * G1Interval is the label on the bottom gridline and G1Scale the label on the top one; G2 and
	 * G3 work the same way.
	 */
	public float G1Scale;
	public float G1Interval;
	public float G2Scale;
	public float G2Interval;
	public float G3Scale;
	public float G3Interval;
	/**
	 * In non-stacked zoom mode picks the right-side label scale: 0 or 1 for G1, 2 for G2, 3 for
	 * G3; any other value draws no right-side labels.
	 */
	public int PlotSelect;
	public int G1DecPts;
	public int G2DecPts;
	public int G3DecPts;
	public void Initialize() {
		IsInitialized = true;
		GI = new charts._graphinternal();
		Title1 = "";
		Title0 = "";
		Title = "";
		YAxis = "";
		XAxis1 = "";
		XAxis2 = "";
		YStart = 0f;
		YEnd = 0f;
		YInterval = 0f;
		AxisColor = 0;
		YAxisColor0 = 0;
		YAxisColor1 = 0;
		YAxisColor2 = 0;
		YAxisColor3 = 0;
		Title1Color = 0;
		Stacked = false;
		nPlots = 0;
		G1Scale = 0f;
		G1Interval = 0f;
		G2Scale = 0f;
		G2Interval = 0f;
		G3Scale = 0f;
		G3Interval = 0f;
		PlotSelect=0;
		G1DecPts=0;
		G2DecPts=0;
		G3DecPts=0;
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}

/**
 * One x position. X is its label text, YArray holds one value per series, Y is used only by
 * single-series line charts, and ShowTick allows a tick and label for it.
 */
public static class _linepoint{
	public boolean IsInitialized;
	public String X;
	public float Y;
	public float[] YArray;
	public boolean ShowTick;
	public void Initialize() {
		IsInitialized = true;
		X = "";
		Y = 0f;
		YArray = new float[0];
		ShowTick = false;
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}
 
/**
 * Points holds _linepoint items and LinesColors one color per series index; Canvas is bound to
 * Target at draw time.
 */
public static class _linedata{
	public boolean IsInitialized;
	public List Points;
	public List LinesColors;
	public PanelWrapper Target;
	public CanvasWrapper Canvas;
	public void Initialize() {
		IsInitialized = true;
		Points = new List();
		LinesColors = new List();
		Target = new PanelWrapper();
		Canvas = new CanvasWrapper();
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}
 
/**
 * BarsColors is indexed by series, or by 0 for positive and 1 for negative values when _drawbars
 * runs with _scaletbvolt.
 */
public static class _bardata{
	public boolean IsInitialized;
	public List Points;
	public List BarsColors;
	/**
	 * Pixel width of a single bar; the bars of one point sit side by side, each this wide.
	 */
	public int BarsWidth;
	public PanelWrapper Target;
	public CanvasWrapper Canvas;
	public boolean Stacked;
	public void Initialize() {
		IsInitialized = true;
		Points = new List();
		BarsColors = new List();
		Target = new PanelWrapper();
		Canvas = new CanvasWrapper();
		Stacked = false;
		BarsWidth = 0;
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}
 
public static class _piedata{
	public boolean IsInitialized;
	public List Items;
	public PanelWrapper Target;
	public CanvasWrapper Canvas;
	public int GapDegrees;
	public float LegendTextSize;
	public int LegendBackColor;
	public void Initialize() {
		IsInitialized = true;
		Items = new List();
		Target = new PanelWrapper();
		Canvas = new CanvasWrapper();
		GapDegrees = 0;
		LegendTextSize = 0f;
		LegendBackColor = 0;
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}

public static class _pieitem{
	public boolean IsInitialized;
	public String Name;
	public float Value;
	public int Color;
	public void Initialize() {
		IsInitialized = true;
		Name = "";
		Value = 0f;
		Color = 0;
	}
	 @Override
	    public String toString() {
		 return BA.TypeToString(this, false);
	 }}
 
/**
 * Appends a bar point. Only when Points is still uninitialized, an empty dummy point with ShowTick
 * off is inserted first, so real data starts at index 1; three calls on a fresh list give a size
 * of 4. _drawbars and _drawaxes read index 1 for the series count.
 */
public static  String  _addbarpoint(BA _ba,charts._bardata _barchart,String _x,float[] _yarray,boolean _showtick) throws Exception{
charts._linepoint _newpoint = null;
if (_barchart.Points.IsInitialized()==Common.False) { 
_barchart.Points.Initialize();
_newpoint = new charts._linepoint();
_newpoint.Initialize();
// dummy point to start from
_newpoint.X = "";
_newpoint.ShowTick = Common.False;
_barchart.Points.Add((Object)(_newpoint));
 };
_newpoint = new charts._linepoint();
_newpoint.Initialize();
_newpoint.X = _x;
// The caller's array itself is stored, so later changes to it show up in the next draw.
_newpoint.YArray = _yarray;
_newpoint.ShowTick = _showtick;
_barchart.Points.Add((Object)(_newpoint));
return "";
}
/**
 * Colors are looked up by position, so the order of calls decides which series or sign each color
 * paints.
 */
public static  String  _addbarcolor(BA _ba,charts._bardata _barchart,int _barcolor) throws Exception{
if (_barchart.BarsColors.IsInitialized()==Common.False) { 
_barchart.BarsColors.Initialize();
 };
_barchart.BarsColors.Add((Object)(_barcolor));
return "";
}
/**
 * _drawlines fetches the color by series index, so there must be at least as many colors as values
 * per point.
 */
public static  String  _addlinecolor(BA _ba,charts._linedata _linechart,int _linecolor) throws Exception{
if (_linechart.LinesColors.IsInitialized()==Common.False) { 
_linechart.LinesColors.Initialize();
 };
_linechart.LinesColors.Add((Object)(_linecolor));
return "";
}
/**
 * Unlike bar points, no dummy is added: index 0 is a real point that only serves as the start of
 * the first segment.
 */
public static  String  _addlinepoint(BA _ba,charts._linedata _linechart,String _x,float[] _yarray,boolean _showtick) throws Exception{
charts._linepoint _newpoint = null;
if (_linechart.Points.IsInitialized()==Common.False) { 
_linechart.Points.Initialize();
 };
_newpoint = new charts._linepoint();
_newpoint.Initialize();
_newpoint.X = _x;
_newpoint.YArray = _yarray;
_newpoint.ShowTick = _showtick;
_linechart.Points.Add((Object)(_newpoint));
return "";
}
/**
 * Maps a value to a pixel row using the layout from the last _drawaxes call. With originY=500,
 * maxY=100 and range 0..4, value 1 gives 500-1*400/4=400; with range -2..2, zeroY is 300 and value
 * 1 gives 300-100=200. The int cast truncates toward zero.
 */
public static  int  _valuetoy(BA _ba,float _value,charts._graph _graph) throws Exception{
// screen y grows downwards, so values are subtracted from the baseline
if (_graph.YStart<0 && _graph.YEnd>0) { 
if (true) return (int) (_graph.GI.zeroY-_value*(_graph.GI.originY-_graph.GI.maxY)/(double)(_graph.YEnd-_graph.YStart));};
if (true) return (int) (_graph.GI.originY-(_value-_graph.YStart)*(_graph.GI.originY-_graph.GI.maxY)/(double)(_graph.YEnd-_graph.YStart));
return 0;
}
/**
 * Draws a bar chart. _volt5 plots negative values as positive, _scaletbvolt divides values above
 * 10 by 1000 for height and switches to sign-based coloring, and _decpts, _yzoom and _secondy pass
 * through to _drawaxes.
 */
public static  String  _drawbars(BA _ba,charts._graph _graph,charts._bardata _barchart,int _backcolor,int _decpts,boolean _scaletbvolt,boolean _volt5,boolean _yzoom,String _secondy) throws Exception{
int _i = 0;
charts._linepoint _oldpoint = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _r = null;
charts._linepoint _p = null;
int _nplots = 0;
int _ii = 0;
float _v = 0f;
int _neg = 0;
if (_barchart.Points.getSize()==0) { 
if (true) return "";};
// Binding the canvas and filling it with the back color on each call wipes the previous drawing.
_barchart.Canvas.Initialize((android.view.View)(_barchart.Target.getObject()));
_barchart.Canvas.DrawColor(_backcolor);
_oldpoint = new charts._linepoint();
// index 0 holds the dummy start point
_oldpoint = (charts._linepoint)(_barchart.Points.Get((int) (1)));
if (_barchart.Stacked==Common.False) { 
// Must run before any bar geometry, since it rebuilds GI; passing BarsWidth makes intervalX leave
// room for the grouped bars.
_drawaxes(_ba,_graph,_barchart.Canvas,(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_barchart.Target.getObject()))),_barchart.Points,Common.True,_barchart.BarsWidth,_decpts,_yzoom,_secondy);
 }else {
_drawaxes(_ba,_graph,_barchart.Canvas,(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_barchart.Target.getObject()))),_barchart.Points,Common.True,_barchart.BarsWidth,_decpts,_yzoom,_secondy);
 };
_r = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
// Left, top and bottom are set again for each bar, so only the rect object is reused.
_r.Initialize((int) (0),(int) (0),(int) (0),_graph.GI.originY);
// Every later point needs at least this many values, since the inner loop indexes YArray up to it.
_nplots = _oldpoint.YArray.length;
// the first point is not plotted
{
final int step30 = 1;
final int limit30 = (int) (_barchart.Points.getSize()-1);
for (_i = (int) (1); (step30 > 0 && _i <= limit30) || (step30 < 0 && _i >= limit30); _i = ((int)(0 + _i + step30))) {
_p = (charts._linepoint)(_barchart.Points.Get(_i));
// one bar per y series
{
final int step32 = 1;
final int limit32 = (int) (_nplots-1);
for (_ii = (int) (0); (step32 > 0 && _ii <= limit32) || (step32 < 0 && _ii >= limit32); _ii = ((int)(0 + _ii + step32))) {
if (_barchart.Stacked==Common.False) { 
_v = _p.YArray[_ii];
// plot negative as positive
if (_v<0 && _volt5==Common.True) { 
_v = (float) (-_v);};
if (_scaletbvolt==Common.True && _v>10) { 
_v = (float) (_v/(double)1000);};
// Bars of one point are placed side by side. With originX=150, intervalX=40, BarsWidth=10, point 2
// and series 1 give 150+40+5+10=205 as left and 215 as right.
_r.setLeft((int) (_graph.GI.originX+_graph.GI.intervalX*(_i-1)+_barchart.BarsWidth/(double)2+_ii*_barchart.BarsWidth));
_r.setRight((int) (_r.getLeft()+_barchart.BarsWidth));
// With a visible zero line, positive bars rise from zeroY and negative ones hang below it;
// otherwise each bar stands on the x axis.
if (_graph.YStart<0 && _graph.YEnd>0) { 
if (_v>0) { 
_r.setTop(_valuetoy(_ba,_v,_graph));
_r.setBottom(_graph.GI.zeroY);
 }else {
_r.setBottom(_valuetoy(_ba,_v,_graph));
_r.setTop(_graph.GI.zeroY);
 };
 }else {
_r.setTop(_valuetoy(_ba,_v,_graph));
_r.setBottom(_graph.GI.originY);
 };
 }else {
// Stacked bars share one column centred at originX+intervalX*i.
_r.setLeft((int) (_graph.GI.originX+_graph.GI.intervalX*_i-_barchart.BarsWidth/(double)2));
_r.setRight((int) (_r.getLeft()+_barchart.BarsWidth));
// The first series starts at the pixel row of value 0; each later series keeps the top left by the
// one before it.
if (_ii==0) { 
_r.setTop(_valuetoy(_ba,0f,_graph));};
// stack each series on top of the previous one
_r.setBottom(_r.getTop());
// valuetoy(v)-originY is the bar height as a negative pixel offset, e.g. a value mapping to row
// 450 with originY=500 lifts the top 50 pixels above the bottom.
_r.setTop((int) (_r.getBottom()+_valuetoy(_ba,_p.YArray[_ii],_graph)-_graph.GI.originY));
 };
// don't display inverted bars
if (_r.getTop()>_r.getBottom()) { 
// Leaves a zero-height rect, as happens for a stacked negative value.
_r.setTop(_r.getBottom());};
if (_scaletbvolt==Common.True) { 
// second bar color for negative values, red for values above 10
_neg = _p.YArray[_ii]<0 ? 1 : 0;
// Tests the raw value, not the scaled one, so a value of 12 is drawn red at the height of 0.012.
if (_p.YArray[_ii]>10) { 
_barchart.Canvas.DrawRect((android.graphics.Rect)(_r.getObject()),Colors.Red,Common.True,Common.DipToCurrent((int) (1)));
 }else {
// Needs at least two colors. The sign test also uses the raw value, so with _volt5 a negative
// value is drawn upward in color 1.
_barchart.Canvas.DrawRect((android.graphics.Rect)(_r.getObject()),(int) (BA.ObjectToNumber(_barchart.BarsColors.Get(_neg))),Common.True,Common.DipToCurrent((int) (1)));
 };
 }else {
// Needs at least as many colors as series.
_barchart.Canvas.DrawRect((android.graphics.Rect)(_r.getObject()),(int) (BA.ObjectToNumber(_barchart.BarsColors.Get(_ii))),Common.True,Common.DipToCurrent((int) (1)));
 };
 }
};
 }
};
// Requests a redraw so the panel shows what was drawn on its canvas.
_barchart.Target.Invalidate();
return "";
}
/**
 * Computes GI for the target's current size, then draws the y axis, gridlines with left and right
 * labels, titles, axis captions, the x axis and its ticks and labels. _xaxislabels true means bar
 * layout, which reads point 1 for the series count.
 */
public static  String  _drawaxes(BA _ba,charts._graph _graph,anywheresoftware.b4a.objects.drawable.CanvasWrapper _canvas1,anywheresoftware.b4a.objects.ConcreteViewWrapper _target,anywheresoftware.b4a.objects.collections.List _points,boolean _xaxislabels,int _groupedbarswidth,int _decpts,boolean _yzoom,String _secondy) throws Exception{
float _g3step = 0f;
float _yvalue = 0f;
float _g1step = 0f;
float _g2step = 0f;
String _st = "";
int _nn = 0;
int _liney = 0;
int _tickinterval = 0;
charts._linepoint _p = null;
boolean _portrait = false;
boolean _firstlabel = false;
int _i = 0;
int _x = 0;
int _tick = 0;
int _rem = 0;
_graph.GI = new charts._graphinternal();
_graph.GI.Initialize();
if (_graph.Title1.length()>0) { 
// Top margin makes room for a third title line when Title1 is set.
_graph.GI.maxY = Common.DipToCurrent((int) (55));
 }else {
_graph.GI.maxY = Common.DipToCurrent((int) (40));
 };
if (_graph.Title0.length()==0) { 
// Overrides both margins above, in raw pixels rather than dip.
_graph.GI.maxY = (int) (30);
 };
_graph.GI.originX = Common.DipToCurrent((int) (50));
_graph.GI.originY = (int) (_target.getHeight()-Common.DipToCurrent((int) (60)));
// leave room for the right axis labels
if (_yzoom==Common.True) { 
// A wider right margin keeps room for the right-side labels in zoom mode.
_graph.GI.gw = (int) (_target.getWidth()-Common.DipToCurrent((int) (84)));}
else {
_graph.GI.gw = (int) (_target.getWidth()-Common.DipToCurrent((int) (60)));};
_graph.GI.gh = (int) (_graph.GI.originY-_graph.GI.maxY);
if (_graph.YStart<0 && _graph.YEnd>0) { 
// Row of value 0: maxY=100, gh=400 and range -2..2 give 100+2*400/4=300.
_graph.GI.zeroY = (int) (_graph.GI.maxY+_graph.YEnd*_graph.GI.gh/(double)(_graph.YEnd-_graph.YStart));
 }else {
// not visible
_graph.GI.zeroY = _graph.GI.originY;
 };
if (_xaxislabels==Common.True) { 
_p = new charts._linepoint();
// Bar lists need the dummy plus at least one real point here.
_p = (charts._linepoint)(_points.Get((int) (1)));
// grouped bars take part of the width
_graph.GI.intervalX = (float) ((_graph.GI.gw-_p.YArray.length/(double)2*_groupedbarswidth)/(double)(_points.getSize()-1));
 }else {
_graph.GI.intervalX = (float) ((_graph.GI.gw)/(double)(_points.getSize()-1));
 };
// y axis
_canvas1.DrawLine((float) (_graph.GI.originX),(float) (_graph.GI.originY+Common.DipToCurrent((int) (2))),(float) (_graph.GI.originX),(float) (_graph.GI.maxY-Common.DipToCurrent((int) (2))),_graph.AxisColor,(float) (Common.DipToCurrent((int) (2))));
if (_graph.YEnd>0 && _graph.YStart<0) { 
// zero line and its label
_canvas1.DrawLine((float) (_graph.GI.originX),(float) (_graph.GI.zeroY),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_graph.GI.zeroY),_graph.AxisColor,(float) (Common.DipToCurrent((int) (2))));
_st = Common.NumberFormat2(0,(int) (1),(int) (0),(int) (0),Common.False);
_canvas1.DrawText(_ba,_st,(float) (_graph.GI.originX-Common.DipToCurrent((int) (8))),(float) (_graph.GI.zeroY+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"RIGHT"));
};
// step between lines for the first, second and third scale
_g1step = (float) ((_graph.G1Scale-_graph.G1Interval)/(double)((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval));
_g2step = (float) ((_graph.G2Scale-_graph.G2Interval)/(double)((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval));
_g3step = (float) ((_graph.G3Scale-_graph.G3Interval)/(double)((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval));
{
final int step139 = 1;
// Runs one line past the top one; for 0..10 by 1 the loop reaches nn=11, whose value 11 exceeds
// YEnd and is skipped below. A step count that is not whole is truncated by the cast.
final int limit139 = (int) ((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1);
for (_nn = (int) (0); (step139 > 0 && _nn <= limit139) || (step139 < 0 && _nn >= limit139); _nn = ((int)(0 + _nn + step139))) {
_yvalue = (float) (_graph.YStart+_graph.YInterval*_nn);
if (_yvalue>_graph.YEnd) { 
continue;};
_liney = _valuetoy(_ba,_yvalue,_graph);
// tick marks
_canvas1.DrawLine((float) (_graph.GI.originX),(float) (_liney),(float) (_graph.GI.originX-Common.DipToCurrent((int) (5))),(float) (_liney),_graph.AxisColor,(float) (Common.DipToCurrent((int) (2))));
// labels only on every second line
if (_nn%2==0) { 
// In stacked mode left labels cover only the lowest band: with 12 steps and nPlots=3, lines up to
// 5.
if (_graph.Stacked==Common.False || _nn<=((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval)/(double)_graph.nPlots+1) { 
_st = Common.NumberFormat2(_yvalue,(int) (1),_decpts,_decpts,Common.False);
_canvas1.DrawText(_ba,_st,(float) (_graph.GI.originX-Common.DipToCurrent((int) (8))),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor0,BA.getEnumFromString(Paint.Align.class,"RIGHT"));
 };
if (_graph.nPlots>2 && _graph.Stacked==Common.True) { 
if (_nn>=((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1)/(double)_graph.nPlots*2-1 && _nn<=((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1)/(double)_graph.nPlots*3) {
_canvas1.DrawText(_ba,Common.NumberFormat2(_nn*_g2step+_graph.G2Interval,(int) (1),_graph.G2DecPts,_graph.G2DecPts,Common.False),(float) (_graph.GI.originX-Common.DipToCurrent((int) (8))),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor2,BA.getEnumFromString(Paint.Align.class,"RIGHT"));};
 };
if (_graph.nPlots>3 && _graph.Stacked==Common.True) { 
if (_nn>=((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1)/(double)_graph.nPlots*3-1 && _nn<=((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1)/(double)_graph.nPlots*4) {
// G3 labels go to the right edge, in the fourth band, only when there are more than three plots.
_canvas1.DrawText(_ba,Common.NumberFormat2(_nn*_g3step+_graph.G3Interval,(int) (1),_graph.G3DecPts,_graph.G3DecPts,Common.False),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor3,BA.getEnumFromString(Paint.Align.class,"LEFT"));};
 };
// right axis labels
if (_yzoom==Common.True) { 
// Puts the _secondy text instead of a number where nn*_g1step is 0: the bottom line, or every
// labelled line when the step is 0.
if (_nn*_g1step==0 && !(_secondy).equals("")) { 
_canvas1.DrawText(_ba," "+_secondy,(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor1,BA.getEnumFromString(Paint.Align.class,"LEFT"));
 }else if(_graph.Stacked==Common.True && _nn>=((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1.0)/(double)_graph.nPlots-1 && _nn <= ((_graph.YEnd-_graph.YStart)/(double)_graph.YInterval+1.0)/(double)_graph.nPlots*2) {
_canvas1.DrawText(_ba,Common.NumberFormat2(_nn*_g1step+_graph.G1Interval,(int) (1),_graph.G1DecPts,_graph.G1DecPts,Common.False),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor1,BA.getEnumFromString(Paint.Align.class,"LEFT"));
 }else if(Common.Not(_graph.Stacked)) {
// in non-stacked mode PlotSelect defines which scale is shown
switch (BA.switchObjectToInt(_graph.PlotSelect,(int) (0),(int) (1),(int) (2),(int) (3))) {
case 0:
case 1: {
_canvas1.DrawText(_ba,Common.NumberFormat2(_nn*_g1step+_graph.G1Interval,(int) (1),_graph.G1DecPts,_graph.G1DecPts,Common.False),(float) (_graph.GI.originX+_graph.GI.gw+Common.DipToCurrent((int) (2))),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor1,BA.getEnumFromString(Paint.Align.class,"LEFT"));
 break; }
case 2: {
_canvas1.DrawText(_ba,Common.NumberFormat2(_nn*_g2step+_graph.G2Interval,(int) (1),_graph.G2DecPts,_graph.G2DecPts,Common.False),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor2,BA.getEnumFromString(Paint.Align.class,"LEFT"));
 break; }
case 3: {
_canvas1.DrawText(_ba,Common.NumberFormat2(_nn*_g3step+_graph.G3Interval,(int) (1),_graph.G3DecPts,_graph.G3DecPts,Common.False),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney+Common.DipToCurrent((int) (5))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.YAxisColor3,BA.getEnumFromString(Paint.Align.class,"LEFT"));
 break; }
}
;
 };
 };
// draw horizontal lines
_canvas1.DrawLine((float) (_graph.GI.originX),(float) (_liney),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney),_graph.AxisColor,(float) (2));
 }else {
_canvas1.DrawLine((float) (_graph.GI.originX),(float) (_liney),(float) (_graph.GI.originX+_graph.GI.gw),(float) (_liney),_graph.AxisColor,Common.DipToCurrent((int) (1)));
 };
 }
};
// graph title lines
_canvas1.DrawText(_ba,_graph.Title,(float) (_target.getWidth()/(double)2),(float) (Common.DipToCurrent((int) (15))),(android.graphics.Typeface)(_typeface_bold.getObject()),(float) (15/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"CENTER"));
_canvas1.DrawText(_ba,_graph.Title0,(float) (_target.getWidth()/(double)2),(float) (Common.DipToCurrent((int) (32))),(android.graphics.Typeface)(_typeface_bold.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"CENTER"));
if (_graph.Title1.length()>0) { 
_canvas1.DrawText(_ba,_graph.Title1,(float) (_target.getWidth()/(double)2),(float) (Common.DipToCurrent((int) (49))),(android.graphics.Typeface)(_typeface_bold.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.Title1Color,BA.getEnumFromString(Paint.Align.class,"CENTER"));};
// x axis labels
_canvas1.DrawText(_ba,_graph.XAxis1,(float) (_target.getWidth()/(double)2),(float) (_graph.GI.originY+Common.DipToCurrent((int) (35))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"CENTER"));
// Checked in this order: text containing main._allcellsok_ is green, text containing
// main._badcells_ is red, anything else uses AxisColor.
if (_graph.XAxis2.contains(main._allcellsok_)) { 
_canvas1.DrawText(_ba,_graph.XAxis2,(float) (_target.getWidth()/(double)2),(float) (_graph.GI.originY+Common.DipToCurrent((int) (50))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),Colors.ARGB((int) (255),(int) (47),(int) (169),(int) (67)),BA.getEnumFromString(Paint.Align.class,"CENTER"));}
else if(_graph.XAxis2.contains(main._badcells_)) { 
_canvas1.DrawText(_ba,_graph.XAxis2,(float) (_target.getWidth()/(double)2),(float) (_graph.GI.originY+Common.DipToCurrent((int) (50))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),Colors.Red,BA.getEnumFromString(Paint.Align.class,"CENTER"));}
else {
_canvas1.DrawText(_ba,_graph.XAxis2,(float) (_target.getWidth()/(double)2),(float) (_graph.GI.originY+Common.DipToCurrent((int) (50))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"CENTER"));};
// y axis label
_canvas1.DrawTextRotated(_ba,_graph.YAxis,(float) (Common.DipToCurrent((int) (15))),(float) (_target.getHeight()/(double)2),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (14/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"CENTER"),(float) (-90));
// x axis
_canvas1.DrawLine((float) (_graph.GI.originX),(float) ((_graph.GI.originY)),(float) (_graph.GI.originX+_graph.GI.gw),(float) ((_graph.GI.originY)),_graph.AxisColor,(float) (Common.DipToCurrent((int) (2))));
// Portrait when the device layout is narrower than tall.
_portrait = Common.GetDeviceLayoutValues(_ba).Width<Common.GetDeviceLayoutValues(_ba).Height;
// spacing of the x axis ticks grows with the number of points
if (_points.getSize()<98) { 
// For example, 120 points give a tick interval of 15.
_tickinterval = (int) (5);}
else if (_points.getSize()<105) { 
_tickinterval = (int) (10);}
else if (_points.getSize()<155) { 
_tickinterval = (int) (15);}
else if (_points.getSize()<205) { 
_tickinterval = (int) (20);}
else if (_points.getSize()<255) { 
_tickinterval = (int) (25);}
else if (_points.getSize()<305) { 
_tickinterval = (int) (30);}
else if (_points.getSize()<355) { 
_tickinterval = (int) (35);}
else if (_points.getSize()<405) { 
_tickinterval = (int) (40);}
else if (_points.getSize()<455) { 
_tickinterval = (int) (45);}
else if (_points.getSize()<505) { 
_tickinterval = (int) (50);}
else if (_points.getSize()<555) { 
_tickinterval = (int) (55);}
else if (_points.getSize()<605) { 
_tickinterval = (int) (60);}
else if (_points.getSize()<1005) { 
_tickinterval = (int) (150);}
else {
_tickinterval = (int) (300);};
if (_points.getSize()>98 && Common.Not(_portrait)) { 
// Landscape halves the interval for more than 98 points, truncated by the cast: 15 becomes 7.
_tickinterval = (int) (_tickinterval/(double)2);};
// true until the first x axis label has been drawn
_firstlabel = Common.True;
{
final int step171 = 1;
final int limit171 = (int) (_points.getSize()-1);
for (_i = (int) (0); (step171 > 0 && _i <= limit171) || (step171 < 0 && _i >= limit171); _i = ((int)(0 + _i + step171))) {
_p = new charts._linepoint();
_p = (charts._linepoint)(_points.Get(_i));
// && binds before ||: a tick goes on a multiple of the interval, on point 1 while no label has
// been drawn, or on the last point when it lies more than one interval past a double interval. The
// bar dummy at index 0 has ShowTick off and never gets one.
if (_p.ShowTick==Common.True && (_i%_tickinterval==0 || _i==1 && _firstlabel==Common.True || _i==_points.getSize()-1 && _i%(_tickinterval*2)>_tickinterval)) { 
// Line points sit at originX+i*intervalX, matching segment ends in _drawlines; bar ticks fall just
// right of the group's start.
if (_groupedbarswidth==0) { 
_x = (int) (_graph.GI.originX+_i*_graph.GI.intervalX);}
else {
_x = (int) (_graph.GI.originX+(_i-1)*_graph.GI.intervalX+_groupedbarswidth);};
// longer tick on every second interval
_tick = Common.DipToCurrent((int) (5));
_rem = _i%(_tickinterval*2);
if (_rem==0) { 
_tick = Common.DipToCurrent((int) (9));};
_canvas1.DrawLine((float) (_x),(float) (_graph.GI.originY),(float) (_x),(float) (_graph.GI.originY+_tick),_graph.AxisColor,(float) (Common.DipToCurrent((int) (2))));
// Labels longer than 3 characters need a multiple of four intervals here, but the branch below
// also draws any non-empty label on a multiple of two intervals; point 1 is always labelled once
// it has a tick.
if (_p.X.length()>3 && _i%(_tickinterval*4)==0 || _i==1 || _i==_points.getSize()-1 && _i%(_tickinterval*4)>_tickinterval) { 
// Shifts the right-aligned label 5 raw pixels past the tick.
_x = (int) (_x+5);
_canvas1.DrawTextRotated(_ba,_p.X,(float) (_x),(float) (_graph.GI.originY+Common.DipToCurrent((int) (20))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"RIGHT"),(float) (0));
_firstlabel = Common.False;
 }else if (_p.X.length()>0 && _rem==0 || _i==1 || _i==_points.getSize()-1 && _rem>_tickinterval) { 
_x = (int) (_x+5);
_canvas1.DrawTextRotated(_ba,_p.X,(float) (_x),(float) (_graph.GI.originY+Common.DipToCurrent((int) (20))),(android.graphics.Typeface)(_typeface_norm.getObject()),(float) (12/(double)Accessibility.Accessibility2.GetUserFontScale()),_graph.AxisColor,BA.getEnumFromString(Paint.Align.class,"RIGHT"),(float) (0));
_firstlabel = Common.False;
 };
 };
 }
};
return "";
}
/**
 * Draws a line chart. Point 0 only supplies the start of the first segment. If its YArray is
 * non-empty, one line per series is drawn with that many values per point; otherwise a single line
 * is drawn from the Y fields in color 0.
 */
public static  String  _drawlines(BA _ba,charts._graph _graph,charts._linedata _linechart,int _backcolor,int _decpts,boolean _yzoom,String _secondy) throws Exception{
float[] _oldv = null;
float _oldy = 0f;
int _p1 = 0;
int _l = 0;
int _i = 0;
charts._linepoint _oldpoint = null;
charts._linepoint _p = null;
if (_linechart.Points.getSize()==0) { 
if (true) return "";};
_linechart.Canvas.Initialize((android.view.View)(_linechart.Target.getObject()));
_linechart.Canvas.DrawColor(_backcolor);
// Called with false and width 0, so intervalX spreads the points over the whole plot width.
_drawaxes(_ba,_graph,_linechart.Canvas,(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_linechart.Target.getObject()))),_linechart.Points,Common.False,(int) (0),_decpts,_yzoom,_secondy);
_oldpoint = new charts._linepoint();
_oldpoint = (charts._linepoint)(_linechart.Points.Get((int) (0)));
if (_oldpoint.YArray.length>0) { 
// A copy, so updating the previous values below does not overwrite point 0's own array.
_oldv = new float[_oldpoint.YArray.length];
;
{
final int step26 = 1;
final int limit26 = (int) (_oldpoint.YArray.length-1);
for (_p1 = (int) (0); (step26 > 0 && _p1 <= limit26) || (step26 < 0 && _p1 >= limit26); _p1 = ((int)(0 + _p1 + step26))) {
_oldv[_p1] = _oldpoint.YArray[_p1];
 }
};
{
final int step29 = 1;
final int limit29 = (int) (_linechart.Points.getSize()-1);
for (_i = (int) (1); (step29 > 0 && _i <= limit29) || (step29 < 0 && _i >= limit29); _i = ((int)(0 + _i + step29))) {
_p = (charts._linepoint)(_linechart.Points.Get(_i));
{
final int step31 = 1;
final int limit31 = (int) (_oldpoint.YArray.length-1);
for (_l = (int) (0); (step31 > 0 && _l <= limit31) || (step31 < 0 && _l >= limit31); _l = ((int)(0 + _l + step31))) {
// A segment is skipped when either end is below YStart; values above YEnd are not filtered and can
// rise past the plot top.
if (_p.YArray[_l]>=_graph.YStart && _oldv[_l]>=_graph.YStart) { 
_linechart.Canvas.DrawLine((float) (_graph.GI.originX+_graph.GI.intervalX*(_i-1)),(float) (_valuetoy(_ba,_oldv[_l],_graph)),(float) (_graph.GI.originX+_graph.GI.intervalX*(_i)),(float) (_valuetoy(_ba,_p.YArray[_l],_graph)),(int) (BA.ObjectToNumber(_linechart.LinesColors.Get(_l))),(float) (Common.DipToCurrent((int) (2))));};
// Updated even when the segment was skipped, so the next segment starts from this point.
_oldv[_l] = _p.YArray[_l];
 }
};
 }
};
 }else {
_oldy = _oldpoint.Y;
// point 0 is not plotted
{
final int step42 = 1;
final int limit42 = (int) (_linechart.Points.getSize()-1);
for (_i = (int) (1); (step42 > 0 && _i <= limit42) || (step42 < 0 && _i >= limit42); _i = ((int)(0 + _i + step42))) {
_p = (charts._linepoint)(_linechart.Points.Get(_i));
// Only the new point is checked here; a segment from a value below YStart to one inside the range
// is still drawn.
if (_p.Y>=_graph.YStart) { 
_linechart.Canvas.DrawLine((float) (_graph.GI.originX+_graph.GI.intervalX*(_i-1)),(float) (_valuetoy(_ba,_oldy,_graph)),(float) (_graph.GI.originX+_graph.GI.intervalX*_i),(float) (_valuetoy(_ba,_p.Y,_graph)),(int) (BA.ObjectToNumber(_linechart.LinesColors.Get((int) (0)))),(float) (Common.DipToCurrent((int) (2))));};
_oldy = _p.Y;
 }
};
 };
// force update
_linechart.Target.Invalidate();
return "";
}
/**
 * A code module has no wrapped object, so this always throws.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
}
