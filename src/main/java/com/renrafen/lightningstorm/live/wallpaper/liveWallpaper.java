/*
 * Runs an OpenGL ES 1.0 live wallpaper that draws a full-screen grid plane and a stream of
 * randomly spawned glitter, cloud and lightning sprites, plus glitter trails where the user drags
 * a finger. The engine takes input from the wallpaper host (touch, home-screen offsets,
 * visibility) and writes it into fields of the service, while the renderer reads those same fields
 * and the static settings on its GL thread. Settings come from the private "WallpaperPrefs" file,
 * whose listener rewrites the static fields and raises the updateObjects and reloadAssets flags.
 * The renderer consumes those flags on its next frame. Frames run only on request: each
 * onDrawFrame posts draw_run 17 ms ahead, and draw_run asks for the next frame, so drawing keeps
 * going until the engine is paused. The GL methods must run in order: onSurfaceCreated loads
 * textures and sets GL state, onSurfaceChanged sets the viewport, projection and screen size, and
 * then onDrawFrame draws.
 */
package com.renrafen.lightningstorm.live.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.opengl.GLES10;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.CheckBox;

import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class liveWallpaper extends GLWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * touchToggle turns off every part of onTouchEvent, including pinch scaling. randomToggle only
	 * stops createGlitter; clouds and lightning still spawn.
	 */
	static boolean touchToggle=true;
	static boolean randomToggle=true;
	
	/**
	 * Minimum milliseconds per frame, enforced by a sleep in onDrawFrame. The preferences set it
	 * to 50, 75 or 100, and an unrecognised preference string leaves the current value.
	 */
	static int performanceSettings=33;
	/**
	 * setupObjects checks this flag and clears it, so the grid object is rebuilt only after a
	 * preference change.
	 */
	static boolean updateObjects=true;
	static boolean updateParticles=true;
	
	/**
	 * Touch glitter size bounds in hundred-thousandths: the size is (min +
	 * random*(max-min))/100000, so Medium, 2500..3500, gives 0.025..0.035.
	 */
	static int glitterSizeMin=3500;
	static int glitterSizeMax=6500;
	/**
	 * createGlitter spawns with a 1 in frequencyGlitter chance per frame, so a larger value means
	 * rarer glitter.
	 */
	static int frequencyGlitter=500;
		
	/**
	 * createParticle gives every coloured particle this same object rather than a copy.
	 */
	Vector4 pref_starColor= new Vector4(0,0,0,1);

	private static final int INVALID_POINTER_ID = -1;

	public String Amount;
	public boolean QuickTouch;
	public boolean SwipeUp;
	public boolean Clockwise;

	public float mInitX, mTouchX, mScaleTouchX;
	public float mInitY, mTouchY, mScaleTouchY;
	public float SaveX, cmTouchX;
	public float SaveY, cmTouchY;
	
	public int ScreenWidth;
	public int ScreenHeight;
	
	/**
	 * Holds the id of the pointer being followed. ACTION_DOWN sets it, ACTION_POINTER_UP hands it
	 * to the other pointer, and up or cancel clears it.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	static boolean IS_LANDSCAPE=false;
	
	/**
	 * The last offsets received outside preview, replayed by onVisibilityChanged.
	 */
	float lastxOffset			=	0.5f;
	float lastxOffsetStep		= 	0;
	int lastxPixelOffset	 		= 	0;

	float lastyOffset			= 	0;
	float lastyOffsetStep 		= 	0;
	int lastyPixelOffset  		= 	0;
	
	float _cameraXOffset 		= 	0.5f;
	float _cameraYOffset 		= 	0.5f;
	float _cameraZOffset	 		= 	1;

	float _cameraOffsetDesired			=	_cameraXOffset;
	
    CheckBox checkBox;

    float cxPixOffset;
    float screenRatio = 1;
    
    public static float off_x = 0;
    public float off_y = 0;
    
    /**
     * Set when either screen side exceeds 1000 px, and then the vertical offset is forced to zero.
     */
    boolean IsqHD=false;
    /**
     * Static and set by the first touch that arrives while touch is enabled; nothing here clears
     * it.
     */
    public static boolean NewTouch=false;
 
    int xPixOffset;
    int yPixOffset;
    boolean mVisible = false;
    
    boolean WasPreving=false;
    
    /**
     * Set from the UI side (visibility, preferences) and consumed in onDrawFrame, so texture
     * unloading and loading happen on the GL thread where the context is current.
     */
    boolean reloadAssets=false;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Pinch scale, kept between 0.5 and 1.25 by ScaleListener.
	 */
	private float mScaleFactor = 1.25f;


	/**
	 * The service listens on the default preferences, but its callback is empty; settings are
	 * actually applied by the renderer's listener on "WallpaperPrefs".
	 */
	@Override	
	public WallpaperService.Engine onCreateEngine() 
	{	
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);
		return new DeepEngine(this);	
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
	}
	
	/**
	 * Wallpaper engine that turns host callbacks into shared field updates and owns the renderer.
	 */
	class DeepEngine extends GLEngine {
		
		DeepRenderer renderer;    				
		
		int touchWait=0;

		// Constructor
		public DeepEngine(GLWallpaperService glws) {
			// The display size read here is only a first value; onSurfaceChanged replaces it with
			// the real surface size.
			super();
			
			
			Display localDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    
			ScreenWidth = localDisplay.getWidth();
			ScreenHeight = localDisplay.getHeight();

			// The renderer is built before setRenderer and loads its preferences in its own
			// constructor, so the settings are in place before the first frame.
			renderer = new DeepRenderer(liveWallpaper.this, this);
			mScaleDetector = new ScaleGestureDetector(liveWallpaper.this, new ScaleListener());
			setTouchEventsEnabled(true);
			setRenderer(renderer);
			// In this mode frames are drawn only when requested; draw_run in the renderer supplies
			// those requests.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			// -1 marks that no touch has been seen yet.
			mTouchX=-1f;
			mTouchY=-1f;			
		}

		@Override 
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the renderer's preference listener; the reference is then dropped so
			// later callbacks cannot reach the released renderer.
			if (renderer != null) 
				renderer.release();

			renderer = null;
			
		}
		
		@Override
		public void onOffsetsChanged(	float xOffset,
										float yOffset,
										float xOffsetStep,
										float yOffsetStep,
										int   xPixelOffset,
										int   yPixelOffset) 
		{
			// Preview offsets are not recorded, so the stored home-screen offsets survive a
			// preview and can be replayed later.
			if(!isPreview())
			{
				lastxOffset = xOffset;
				lastyOffset = yOffset;
				lastxOffsetStep = xOffsetStep;
				lastyOffsetStep = yOffsetStep;
				lastxPixelOffset = xPixelOffset;
				lastyPixelOffset = yPixelOffset;
			}
						
			// For example, a 1080x1920 screen sets IsqHD, which zeroes yOffset below; a 480x800
			// screen keeps it.
			if(ScreenWidth > 1000 || ScreenHeight > 1000)
			{
				IsqHD=true;
			}
			else
			{
				IsqHD=false;
			}

			// A preview always shows the first page, so both offsets become 0 before they are
			// stored.
			if (isPreview())
			{
				xOffset = 0;
				yOffset = 0;
			}
			
			if(IsqHD)
			{
				yOffset = 0f;
			}								
			 
			_cameraOffsetDesired = xOffset;
			off_x= xOffset;
			off_y= yOffset;
			xPixOffset=xPixelOffset;
			yPixOffset=yPixelOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if(touchToggle)
			{
				// Every event goes to the scale detector first, so a pinch updates mScaleFactor
				// whatever the action branches below do.
				mScaleDetector.onTouchEvent(event);

	            try {
	                // Each touch event is held for 15 ms on the calling thread, which limits how
	                // often moves can spawn particles.
	                Thread.sleep(15);
	            	} catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            
	            if(event.getAction() == MotionEvent.ACTION_CANCEL) 
				{
					mActivePointerId = INVALID_POINTER_ID;
				}
	            
	            if(event.getAction() == MotionEvent.ACTION_UP) 
				{
	            	// The lift position is kept in SaveX and SaveY in raw screen pixels.
	            	SaveX = event.getRawX();
					SaveY = event.getRawY();            
					mActivePointerId = INVALID_POINTER_ID;
				}
	            
	            if(event.getAction() == MotionEvent.ACTION_POINTER_UP) 
				{
					// Extracts the lifted pointer's index from the action bits. If it was the
					// followed pointer, the other of the first two pointers (index 1 if 0 lifted,
					// otherwise 0) takes over.
					final int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == mActivePointerId) {
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						mScaleTouchX = event.getX(newPointerIndex);
						mScaleTouchY = event.getY(newPointerIndex);
						mActivePointerId = event.getPointerId(newPointerIndex);
					}
				}
				
	            if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{
	            	mInitX = event.getRawX();
					mInitY = event.getRawY();
					mActivePointerId = event.getPointerId(0);
				}
				
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Particles are emitted on every second move event: touchWait goes 1 (skip),
					// then 2 (emit and reset to 0).
					touchWait++;
					if(touchWait>1) {
						mInitX = event.getRawX();
						mInitY = event.getRawY();
						
						// Three glitter particles with directions 1, 2 and 0, each living 0.75,
						// with sizes from the preference range; with Medium, 2500 + 0.5*1000 =
						// 3000 gives 0.03.
						renderer.createParticle(event.getRawX(), event.getRawY(),(float) ((glitterSizeMin + Math.random() * (glitterSizeMax-glitterSizeMin)) / 100000), 1, 0.75f, true);
						renderer.createParticle(event.getRawX(), event.getRawY(),(float) ((glitterSizeMin + Math.random() * (glitterSizeMax-glitterSizeMin)) / 100000), 2, 0.75f, true);
						renderer.createParticle(event.getRawX(), event.getRawY(),(float) ((glitterSizeMin + Math.random() * (glitterSizeMax-glitterSizeMin)) / 100000), 0, 0.75f, true);
						touchWait=0;
					}
				}
				
				if(!NewTouch)
				{
					NewTouch=true;
				}
			}
		}
		
		/**
		 * Resumes or pauses the GL thread with visibility; pausing stops the draw_run chain, and
		 * resuming starts drawing again.
		 */
		public void onVisibilityChanged(boolean visible) {
			// When the visibility of the wallpaper renderer change we need to resume the opengl engine if visible or just
			// pause if not visible
			
			if (visible)
	        {
				Log.v("[Ink-Engine]", "Wallpaper Resume");
	            super.onResume();

	        
	            // Textures are rebuilt on the first frame after a resume.
	            reloadAssets=true;
	        }
	        else
	        {
	            super.onPause();
	            Log.v("[Ink-Engine]", "Wallpaper Paused");                
	        }		
			// Replays the stored home-screen offsets so off_x and the camera target are restored
			// after a preview has zeroed them.
			onOffsetsChanged(lastxOffset, lastyOffset, lastxOffsetStep, lastyOffsetStep, lastxPixelOffset, lastyPixelOffset);
			
		}

		private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor builds up across gesture steps and is clamped each time: 1.0 then a
				// step of 1.5 gives 1.5, which is cut to 1.25.
				mScaleFactor *= detector.getScaleFactor();

				// Don't let the object get too small or too large.
				mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 1.25f));

				return true;
			}
		}
	} 

	 /** -------------------------------------------------  RENDERER  ------------------------------------------- */
	 public class DeepRenderer implements Renderer, OnSharedPreferenceChangeListener{
		 
		  /**
		   * Renderer run on the GL thread; it paces frames, spawns sprites, and draws and advances
		   * the object and particle managers.
		   */
		  Context mContext;
		  FloatBuffer vertexBuffer;  // buffer holding the vertices
		  FloatBuffer mTexBuffer;
		  FloatBuffer mFVertexBuffer;
		  static final int VERTS = 4;

		  int TTL=250;
		  int SPAWNINTERVAL=5;
		  int SpawnTimeInterval=5;
		  String DTheme="HMP";
		  int SpawnParticalAmount=250;
		  
		  float MAXROTVEL = 0.72f;
		  float wind=0.0f; 
		  float rad=0;
		  float rotval = 0;
		  float bgcolorcounter=.5f;

		  /**
		   * startTime and endTime bracket frame pacing in onDrawFrame, and dt is the measured gap.
		   */
		  int startTime=0;
		  int endTime=0;
		  long lastFpsTime 	= 0;
		  long dt = 0;
		  int frameCounter=0;
		  final GlobalTime _time = new GlobalTime();
		  Random random;
		  
		  GLEngine gl_surface_view;
		  GlobalTime globalTime = new GlobalTime();
		  ObjectManager objectManager = new ObjectManager();
		  /**
		   * Receives every spawned sprite and is rendered and updated once per frame.
		   */
		  ParticleSystem particleSystem = new ParticleSystem();

		  TextureManager mtextureManager;
		  MeshManager mmeshManager;

		  
		// Constants relating to the screen format.
		  float fw = 1;
		  /**
		   * fw and fh hold the long side divided by the short side on their own axis, and 1 on the
		   * other; onSurfaceChanged sets them and every manager update receives them.
		   */
		  float fh = 1;

		  /**
		   * The Handler is tied to the looper of the thread that builds the renderer, so draw_run
		   * runs there and not on the GL thread.
		   */
		  Handler draw_handler = new Handler();
		  
		  /**
		   * Requests one frame from the engine. Because the engine renders only when dirty, this
		   * is what keeps frames coming.
		   */
		  private final Runnable draw_run = new Runnable() {
		    
			public void run() 
		    {  
		    	gl_surface_view.requestRender();
		  	}
		  };	
			private SharedPreferences mPrefs;
		  
	    public DeepRenderer(Context context, GLEngine glsv) 
	    {
	      mContext = context;
	      gl_surface_view = glsv;
	      
	      // Uses the private "WallpaperPrefs" file and calls the listener once with a null key, so
	      // every setting loads at startup through the same path as later changes.
	      mPrefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	      mPrefs.registerOnSharedPreferenceChangeListener(this);
	      onSharedPreferenceChanged(mPrefs,null);
	      
	      // The first frame's dt is measured from construction.
	      startTime = (int) System.currentTimeMillis();
	      wind = 1;
	      rad = 0;
	      rotval = 0;
	     
	      // Managers are only created here; textures need a GL context and are loaded in
	      // onSurfaceCreated.
	      mtextureManager = new TextureManager(context); 
	 	  mmeshManager = new MeshManager(context);
	    }
	    
	    // Called once to set up the view.
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	    {
	      // Runs on the GL thread each time a new context is made, so textures and GL state are
	      // set again here.
	      Log.v("[Ink-Engine]", "SurfaceCreated");
	      //load opengl textures
	      mtextureManager.loadTextures(gl);
	      
	      GLES10.glDisable(GLES10.GL_DITHER);             							// Disable dithering
	      
	      GLES10.glEnable(GLES10.GL_TEXTURE_2D);          							// Enable Texture Mapping
	     
	      GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);   // Really Nice Perspective Calculations
	      
	      GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);   							// Set color's clear-value to black 
	      
	      // An alignment of 1 lets texture rows of any byte width upload without row padding.
	      GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, 	1);
	      
	      GLES10.glEnable(GLES10.GL_BLEND);                      // Turn Blending On
	      // Source colour is added unscaled and the destination is scaled by one minus source
	      // alpha, which is the blend for premultiplied-alpha textures.
	      GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);  
	      
	      GLES10.glEnable(GLES10.GL_COLOR_MATERIAL);
	      // Modulate multiplies each texel by the current colour, so a colour set on a sprite
	      // tints its texture.
	      GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_MODULATE);
	      
	      //turn on texture coordinate, vertex and normal arrays
	      GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);  
	      // Client arrays stay enabled for the whole context, so every draw call must supply
	      // vertex, normal and texture coordinate arrays.
	      GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);  
	      GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY); 
	      
	      //enable texture 0 mode
	      GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
	      random = new Random();
	    }
	     

	    /**
	     * Reloads every setting whatever key changed, including the null key at construction. It
	     * raises updateObjects so setupObjects rebuilds the grid, and reloadAssets so the next
	     * frame reloads textures.
	     */
	    @Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			updateObjects=true;
		    updateParticles=true;
		    
		    reloadAssets=true;
		    
	        Log.v("[Ink-Engine]", "Load Preferences");
	        randomToggleFromPrefs(prefs);
	        touchToggleFromPrefs(prefs);
	        
	    	performanceFromPrefs(prefs);
	    		    	
	        starColorFromPrefs(prefs);
	        
	        glitterSizeFromPrefs(prefs);
	        
	        glitterFreqFromPrefs(prefs);
	        
	        setupObjects();
		}
		
		
	    public void touchToggleFromPrefs(SharedPreferences prefs){
		    // Reads key "pref_touchToggle", defaulting to true.
		    touchToggle=prefs.getBoolean("pref_touchToggle", true);
	    }
	    
	    public void randomToggleFromPrefs(SharedPreferences prefs){
		    // randomToggle reads key "pref_touchRandom", defaulting to true.
		    randomToggle=prefs.getBoolean("pref_touchRandom", true);
	    }

		public void performanceFromPrefs(SharedPreferences prefs){
	    	// Balanced 75, MaxPerformance 50 and PowerSave 100 ms of minimum frame time; for
	    	// example 50 ms caps drawing at about 20 frames per second.
	    	String performance = prefs.getString("pref_performance", "MaxPerformance");
			if(performance.equalsIgnoreCase("Balanced")){
	    		performanceSettings=75;
            }else if(performance.equalsIgnoreCase("MaxPerformance")){
                performanceSettings=50;
            }else if(performance.equalsIgnoreCase("PowerSave")){
                performanceSettings=100;
            }
	    }
		
		public void starColorFromPrefs(SharedPreferences prefs){
	    	// Expects four space-separated floats, e.g. "1 0.5 0 1" sets red 1, green 0.5, blue 0
	    	// and alpha 1. Any other count is ignored, and a non-numeric part throws
	    	// NumberFormatException.
	    	String colorString = prefs.getString("pref_starcolor", "1 1 1 1");
			String[] colors = colorString.split(" ");
			if(colors.length==4)
			{
				float one= Float.parseFloat(colors[0]);
				float two= Float.parseFloat(colors[1]);
				float three= Float.parseFloat(colors[2]);
				float four= Float.parseFloat(colors[3]);
				
				pref_starColor.set(one,two,three,four);
			}
	    }

		public void glitterFreqFromPrefs(SharedPreferences prefs){
	        // The spawn chance comes from key "pref_physics_rotation": Slow 50, Medium 25, Fast
	        // 10, so Fast spawns the most glitter.
	        String frequency = prefs.getString("pref_physics_rotation", "Medium");
	        if(frequency.equalsIgnoreCase("Slow")){
	            frequencyGlitter=50;
	        }else if(frequency.equalsIgnoreCase("Medium")){
	            frequencyGlitter=25;
	        }else if(frequency.equalsIgnoreCase("Fast")){
	            frequencyGlitter=10;
	        }
	    }

		public void glitterSizeFromPrefs(SharedPreferences prefs){
	        // Key "pref_physics_coresize" sets only the touch glitter sizes; createGlitter uses
	        // fixed size ranges.
	        String size = prefs.getString("pref_physics_coresize", "Medium");
	        if(size.equalsIgnoreCase("Small")){
	            glitterSizeMin=1500;
	            glitterSizeMax=2500;
	        }else if(size.equalsIgnoreCase("Medium")){
	            glitterSizeMin=2500;
	            glitterSizeMax=3500;
	        }else if(size.equalsIgnoreCase("Large")){
	            glitterSizeMin=3000;
	            glitterSizeMax=4000;
	        }
	    }
	    
		void createGlitter(){
			try {
				// The value ranges over 0..frequencyGlitter-1, so a frequency of 50, 25 or 10 gives
				// a 1 in 50, 25 or 10 chance per frame; the static default of 500 gives 1 in 500.
				int randomChance=(int) (Math.random() * frequencyGlitter);
				if(randomChance<1){
					int XCoord=(int) (Math.random() * ScreenWidth);
					// Y falls between -200 and 0 px, which is above the top edge: on a 1920 px
					// tall screen, Y = -100 maps to (-100/1920*2-1)*-1 ≈ 1.05 in createParticle.
					int YCoord=(int) (Math.random() * -200);

					// Four particles share one spawn point, with directions 1 to 4, lifetime 2.5
					// and their own size ranges; the first spans (3500..6500)/100000, i.e.
					// 0.035..0.065.
					createParticle(XCoord, YCoord,(float) ((3500.0 + Math.random() * 3000f) / 100000), 1, 2.5f, true); 

					createParticle(XCoord, YCoord,(float) ((4500.0 + Math.random() * 3000f) / 100000), 2, 2.5f, true); 

					createParticle(XCoord, YCoord,(float) ((2500.0 + Math.random() * 3000f) / 100000), 3, 2.5f, true); 

					createParticle(XCoord, YCoord,(float) ((1500.0 + Math.random() * 3000f) / 100000), 4, 2.5f, true);
				}
			}catch (Exception e){}
		}

		/**
		 * A 1 in 100 chance per frame spawns one cloud at X = -500 px, left of the screen (on a
		 * 1080 px width, -500/1080*2-1 ≈ -1.93). It appears at a random height, with size
		 * 1.505..1.535, direction 5 and lifetime 22.5.
		 */
		void createCloud1(){
			try {
				int randomChance=(int) (Math.random() * 100);
				if(randomChance<1){
					int XCoord=-500;
					int YCoord=(int) (Math.random() * ScreenHeight);
					createCloud1Particle(XCoord, YCoord,(float) ((150500.0 + Math.random() * 3000f) / 100000), 5, 22.5f, true);
				}
			}catch (Exception e){}
		}

		void createCloud3(){
			try {
				int randomChance=(int) (Math.random() * 40);
				// A 1 in 40 (2.5%) chance per frame, twice as likely as createCloud1.
				if(randomChance<1){
					// Uses the same start column, size, direction and lifetime as createCloud1,
					// only with the "cloud3" texture.
					int XCoord=-500;
					int YCoord=(int) (Math.random() * ScreenHeight);
					createCloud3Particle(XCoord, YCoord,(float) ((150500.0 + Math.random() * 3000f) / 100000), 5, 22.5f, true);
				}
			}catch (Exception e){}
		}

		/**
		 * A 1 in 75 chance per frame spawns one lightning sprite at a random X and a fixed Y of
		 * 300 px (0.6875 on a 1920 px tall screen), with size 1.005..1.035, direction 0 and
		 * lifetime 0.5.
		 */
		void createLightning(){
			try {
				int randomChance=(int) (Math.random() * 75);
				if(randomChance<1){
					int XCoord=(int) (Math.random() * ScreenWidth);
					int YCoord=300;
					createLightningParticle(XCoord, YCoord,(float) ((100500.0 + Math.random() * 3000f) / 100000), 0, 0.5f, true);
				}
			}catch (Exception e){}
		}
		
		
		/**
		 * Converts pixel coordinates into the -1..1 range set by the orthographic projection,
		 * flipping Y because screen Y grows downward. For example, on 1080x1920, (540, 0) becomes
		 * (0, 1), the top centre.
		 */
		void createParticle(float MouseX, float MouseY, float particleSize, int particleDirection, float timeAlive, boolean isColored) {

	    	float ratio = (float) ScreenWidth / ScreenHeight;  
	 
	    	float ScreenCordsX =  (MouseX / ScreenWidth * 2f - 1f);
	    	float ScreenCordsY =  (MouseY / ScreenHeight * 2f - 1f) *-1;
	    	
	    	Particles particle = new Particles();

	    	particle.targetName = "glitter";
	    	particle.meshName = "planef";

	    	particle.origin.set(ScreenCordsX,ScreenCordsY,0.5f);
	    	particle.angles.setAngle(90.0f,1,0,0);							// 90 degrees, turned on its X axis 

	    	// The second scale component is multiplied by width/height, e.g. 1080/1920 = 0.5625 in
	    	// portrait.
	    	particle.scale.set(particleSize,particleSize*ratio,particleSize);

	    	particle.direction=particleDirection;
	        
	    	particle.texName="star";
	    	
	    	if(isColored){
	    		particle.color=pref_starColor;
	    	}
	                
	    	particle.timeAlive=timeAlive;
	    	particleSystem.add(particle);
	    }

		/**
		 * Same conversion and setup as createParticle; only the texture name differs ("cloud1").
		 */
		void createCloud1Particle(float MouseX, float MouseY, float particleSize, int particleDirection, float timeAlive, boolean isColored) {

			float ratio = (float) ScreenWidth / ScreenHeight;

			float ScreenCordsX =  (MouseX / ScreenWidth * 2f - 1f);
			float ScreenCordsY =  (MouseY / ScreenHeight * 2f - 1f) *-1;

			Particles particle = new Particles();

			particle.targetName = "glitter";
			particle.meshName = "planef";

			particle.origin.set(ScreenCordsX,ScreenCordsY,0.5f);
			particle.angles.setAngle(90.0f,1,0,0);							// 90 degrees, turned on its X axis

			particle.scale.set(particleSize,particleSize*ratio,particleSize);

			particle.direction=particleDirection;

			particle.texName="cloud1";

			if(isColored){
				particle.color=pref_starColor;
			}

			particle.timeAlive=timeAlive;
			particleSystem.add(particle);
		}

		/**
		 * Same as createCloud1Particle but with the "cloud3" texture.
		 */
		void createCloud3Particle(float MouseX, float MouseY, float particleSize, int particleDirection, float timeAlive, boolean isColored) {

			float ratio = (float) ScreenWidth / ScreenHeight;

			float ScreenCordsX =  (MouseX / ScreenWidth * 2f - 1f);
			float ScreenCordsY =  (MouseY / ScreenHeight * 2f - 1f) *-1;

			Particles particle = new Particles();

			particle.targetName = "glitter";
			particle.meshName = "planef";

			particle.origin.set(ScreenCordsX,ScreenCordsY,0.5f);
			particle.angles.setAngle(90.0f,1,0,0);							// 90 degrees, turned on its X axis

			particle.scale.set(particleSize,particleSize*ratio,particleSize);

			particle.direction=particleDirection;

			particle.texName="cloud3";

			if(isColored){
				particle.color=pref_starColor;
			}

			particle.timeAlive=timeAlive;
			particleSystem.add(particle);
		}

		/**
		 * Same as createParticle but with the "lightning" texture.
		 */
		void createLightningParticle(float MouseX, float MouseY, float particleSize, int particleDirection, float timeAlive, boolean isColored) {

			float ratio = (float) ScreenWidth / ScreenHeight;

			float ScreenCordsX =  (MouseX / ScreenWidth * 2f - 1f);
			float ScreenCordsY =  (MouseY / ScreenHeight * 2f - 1f) *-1;

			Particles particle = new Particles();

			particle.targetName = "glitter";
			particle.meshName = "planef";

			particle.origin.set(ScreenCordsX,ScreenCordsY,0.5f);
			particle.angles.setAngle(90.0f,1,0,0);							// 90 degrees, turned on its X axis

			particle.scale.set(particleSize,particleSize*ratio,particleSize);

			particle.direction=particleDirection;

			particle.texName="lightning";

			if(isColored){
				particle.color=pref_starColor;
			}

			particle.timeAlive=timeAlive;
			particleSystem.add(particle);
		}

		/**
		 * Does nothing unless updateObjects is set, so a surface change alone keeps the existing
		 * grid; after a preference change it replaces all objects with one grid plane of size 1 at
		 * the origin.
		 */
		void setupObjects() 
	    {
	      	if(updateObjects)
	      	{
	      		updateObjects=false;
	      		
	      		objectManager.clearObjects();  // Remove old objects
	      		
	      		float size = 1;
	      		
	      		// Add new objects
	      		
	      		sObject gridObject = new sObject();
		        gridObject.targetName = "grid";
		        gridObject.meshName = "planef";
		        gridObject.origin.set(0,0,0);
		        gridObject.angles.setAngle(90.0f,1,0,0);						// 90 degrees, turned on its X axis 
		        gridObject.scale.set(size,size,size);
		       	gridObject.texName="grid";
		        objectManager.add(gridObject);
		    }
	      		      	
	    }
	    
	    /**
	     * Maps time to a value in 0..5 with a 100 s period: sec 0 gives phase -π and 2.5, sec 25
	     * gives 0, and sec 75 gives 5.
	     */
	    float pulseValueForTime(float sec) 
	    {
	    	// Every 100 seconds pulse once
	    	float PULSE_TIME = sec%100.0f;
	    	float pulsePointInPercent = PULSE_TIME/100.0f;
	    	// 0 - 100% convert in terms of 2PI
	    	float pulsePointInTermsOfPI = (float) ((2.0f*pulsePointInPercent)*Math.PI-Math.PI);
	    	// Get Sin
	    	float percent = (float) Math.sin(pulsePointInTermsOfPI);
	    	// get percentancege
	    	float f = (1.0f + percent)/2.0f;
	    	// Scale percentage
	    	return f * 5.0f;
	    }
	    
	    /**
	     * Counts frames and logs the rate once more than a second has passed, e.g. 30 frames in
	     * 1500 ms logs 20 fps.
	     */
	    void CalculateFrameRate() {
			long currentTime = System.currentTimeMillis();
			long delay = currentTime - lastFpsTime;
			frameCounter++;
			if (delay > 1000.0f) {

				double FPS = 1000.0 * frameCounter/ delay;
				Log.v("[Ink-Engine]", "FPS: "+FPS);
				frameCounter = 0;
				lastFpsTime = currentTime;

			}
		}
	    
	    // Called for each frame.
	    public void onDrawFrame(GL10 gl) 
	    {

	      // Sleeps away what is left of the minimum frame time: with 50 ms and dt 20, it sleeps 30
	      // ms. startTime is reset after the sleep, so the next dt covers this frame's drawing and
	      // the wait until the next call.
	      endTime = (int) System.currentTimeMillis();
	      dt= endTime - startTime;
	            
	      if(dt<performanceSettings) { try {
	            Thread.sleep(performanceSettings-dt);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        } }
	      
	      startTime = (int) System.currentTimeMillis(); 	    		      
	      
	      // Textures are swapped here because this runs on the GL thread with the context current.
	      if(reloadAssets) {
				mtextureManager.unload(gl);
	    	  Log.v("[Ink-Engine]", "Loading Assets");
		      mtextureManager.loadTextures(gl);
	    	  reloadAssets=false;
	      }
	      
	      GlobalTime.updateTime();
			
	    // Clear the background.
	      GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	      
	      // Removing before posting keeps at most one pending request, so frames never queue up;
	      // the sleep above still sets the real minimum spacing.
	      draw_handler.removeCallbacks(draw_run);
	      draw_handler.postDelayed(draw_run, 17);
	      
	      GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
	      
	      // Reset matrix
	      GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
	      GLES10.glLoadIdentity();
	      
	      if(QuickTouch) {
	    	  QuickTouch=false;
	      }
			
	      GLES10.glEnable(GLES10.GL_TEXTURE_2D);

		  // Spawning happens before drawing, so new sprites appear in the same frame.
		  if(randomToggle) {
			  createGlitter();
		  }
		  createCloud1();
		  createCloud3();
		  createLightning();

	      // Objects are drawn before particles so sprites blend over the grid. Each manager
	      // renders and then updates, so a frame shows the state advanced in the previous frame.
	      objectManager.render(gl, mtextureManager, mmeshManager);
	      objectManager.update(GlobalTime.sTimeDelta,fw,fh,getDisplayDensity());

	      particleSystem.render(gl, mtextureManager, mmeshManager);
	      particleSystem.update(GlobalTime.sTimeDelta,fw,fh,getDisplayDensity());

		  GLES10.glPushMatrix();
	      
	      GLES10.glPopMatrix();

	      GLES10.glFlush();
	      
	      endTime = (int) System.currentTimeMillis(); 
	      	      
	    }
	    
	    /**
	     * Maps densityDpi 240, 160 and 120 to "HDPI", "MDPI" and "LDPI"; any other density returns
	     * null. It queries the display on each call, twice per frame.
	     */
	    String getDisplayDensity()
		{
			// Get the screen's density scale
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int density = dm.densityDpi;

			String densityString = null;

			if(density==240)
			{
				 densityString=("HDPI");
			}
			else if(density==160)
			{
				 densityString=("MDPI");
			}
			else if(density==120)
			{
				 densityString=("LDPI");
			}
			return densityString;
		}
	    
	    // Called if the geometry of the view changes, for example when the device's screen orientation changes.
	    public void onSurfaceChanged(GL10 gl, int w, int h) 
	    {
	      // Update the screen ratio
	      screenRatio = w / h; 

	      // The surface size replaces the display size from the engine constructor and drives
	      // particle placement from here on.
	      ScreenWidth = w;
	      ScreenHeight = h;
	      
	      // A square surface counts as landscape.
	      if (ScreenWidth < ScreenHeight)
	      {
	    	  IS_LANDSCAPE=false;
	      }
	      else
	      {
	    	  IS_LANDSCAPE=true;
	      }
			
	      // Setup the view port
	      GLES10.glViewport(0, 0, w, h);
	      
	      // Setup the screen correct scaling if needed
	      if (w > h)
	      {
	    	  // For example, 1920x1080 gives fw ≈ 1.78 and fh 1, and 1080x1920 gives fw 1 and fh ≈
	    	  // 1.78.
	    	  fw = (float)w/h;
	    	  fh = 1;
	      }
	      else
	      {
	    	  fw = 1;
	    	  fh = (float)h/w;
	      }
	      	     
	      //Create View Matrix
	      
	      GLES10.glMatrixMode(GLES10.GL_PROJECTION);
	      // The projection maps -1..1 on both axes to the full viewport whatever the aspect ratio,
	      // matching the coordinates createParticle produces.
	      GLES10.glLoadIdentity();
	      
	      
	      // Setup orthographic matrix
	      GLES10.glOrthof(-1, 1, -1, 1, -1, 1);
	      Log.v("[Ink-Engine]", "ScreenWidth: "+ScreenWidth);
	      Log.v("[Ink-Engine]", "ScreenHeight: "+ScreenHeight);
	      
	      Log.v("[Ink-Engine]", "ScreenDensity: "+getDisplayDensity());
	      
	      GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
	      
	      GlobalTime.reset();

	      
	      // RESET THE MANAGERS
	      setupObjects(); 
	      
	    }
	 
	    // Called when the engine is destroyed. Do any necessary clean up because at this point your renderer instance is now done for. 
	    public void release() 
	    {
	      // Stops preference callbacks from reaching this renderer once its engine is gone.
	      mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	    }
	    
	 

	  }
}
