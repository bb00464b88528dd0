/*
 * Container whose children draw under its own transform. precommit pushes a matrix and applies x,
 * y, rotation and scalex/scaley to it, and postcommit pops it, so the two calls must be paired.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

public class SimpleContainer extends ContainerBase{

	public float scalex =1 ,scaley = 1;  

	public float rotation = 0;
		
	public SimpleContainer(int count) {
		super(count);
	}


	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		engine.getMatrixStack().pop();
		
	}

	@Override
	public void precommit(Engine engine, RenderQueueManager rqm) {
		MatrixStack stack = engine.getMatrixStack();
		stack.push();
		
		stack.top().pushTranslate2D(x, y);
		stack.top().pushRotation2D(rotation);
		stack.top().pushScale2D(scalex, scaley);
	}


}
