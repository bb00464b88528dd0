package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.util.MatrixStack;

/**
 * Layer whose children are placed in a local 2D space of width by height centred on (centerx,
 * centery) through an orthographic projection.
 */
public class Layer extends ContainerBase{
	
	public float width,height;
	public float hwidth,hheight;
	public float centerx = 0.0f,centery = 0.0f;
	
	public Layer(int count) {
		super(count);
	}
	
	public Layer(int count,float w, float h) {
		super(count);
		setSize(w,h);
	}

	@Override
	public boolean onTouchDown(int pointerId) {
		MotionService.MotionPoint mp = MotionService.getPoint(pointerId);
		// Touch point is shifted into the layer's space, as the projection centred on (centerx,
		// centery) draws it: on a 480x320 layer a touch at (240,160) becomes (centerx,centery).
		float x = mp.x - width/2 + centerx;
		float y = mp.y - height/2 + centery;
		// Walks children from last to first, so the child committed last gets the first chance at
		// the touch.
		for(int i=arrUsed-1;i>=0;--i){
			if(children[i] == null) continue;
			if(children[i].isVisible() && !(children[i].alpha <= 0.0f) && children[i] instanceof Motionable){
				Motionable m = (Motionable)children[i]; 
				if(m.isInside(x,y)){
					// The same offset is stored so later move and over callbacks get the same
					// layer coordinates as onMotionBegin.
					MotionService.startMotion(pointerId,m,width/2-centerx,height/2-centery);
					return true;
				}
			}
		}
		// the layer always consumes the touch
		return true;
	}
	
	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		engine.getMatrixStack().pop();		
	}

	@Override
	public void precommit(Engine engine, RenderQueueManager rqm) {
		MatrixStack stack = engine.getMatrixStack();
		// The push here must be matched by the pop in postcommit, or every later sibling inherits
		// this projection.
		stack.push();
		stack.top().loadOrtho2D(centerx,centery, width, height);		
	}
	
	/**
	 * Keeps hwidth and hheight in step with the size; set the size through here, not by writing
	 * width and height directly.
	 */
	public void setSize(float w, float h){
		width = w;
		height =h;
		hwidth = width/2;
		hheight = height/2;
	}
	
	
	

}
