/*
 * Draws a rectangular texture region as a circular progress indicator, showing only the part of
 * the image that progress has not yet swept. The setters store size, progress, angle or region and
 * call setNeedRecommit. When commitTo later finds that needRecommit reports a change, updateBuffer
 * picks one of eight 45-degree cases from the progress and fills the vertex and texture-coordinate
 * arrays. setVerticeTexCoord then copies those arrays into the direct buffers handed to the
 * snapshot. With display y growing downward, the sweep starts at the top center and moves
 * clockwise toward the right edge as progress grows.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * コンストラクタで渡されたテクスチャまたはテクスチャ領域を使用して円形プログレスバーを描画するスプライト.
 */
public class ProgressCircleSprite extends SpriteBase {

	/**
	 * テクスチャ領域. コンストラクタで渡されたTextureを使用する場合はラップするTextureRegionがある.
	 */
	protected TextureRegion texture_region;

	/**
	 * 回転量.
	 */
	protected float angle = 0f;

	/**
	 * Texture coordinates for up to 20 vertices, two floats each; texcoords is the staging array
	 * and texcoordBuffer the direct buffer filled from it.
	 */
	protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(20 * 2);
	protected float[]    texcoords = new float[20 * 2];

	/**
	 * 頂点座標配列バッファー. 必要になったときだけ再計算する.
	 */
	public ByteBuffer vertexBuffer = Util.createFloatBuffer(20 * 2);
	/**
	 * Staging array for vertex positions, laid out like texcoords; the largest case in
	 * updateBuffer fills 16 vertices, 32 floats, within the 40 allocated.
	 */
	protected float[]    vertices = new float[20 * 2];

	/**
	 * Drawn size in display units; updateBuffer halves these into region_hwidth and region_hheight
	 * on every rebuild.
	 */
	protected float width, height;
	
	/**
	 * Center of the region in texture space, taken by setTextureRegion from the midpoints of U..U2
	 * and V..V2.
	 */
	protected float region_center_u;
	protected float region_center_v;
	
	/**
	 * Half the region's extent in texture space; a vertex offset from x by some fraction of
	 * region_hwidth gets the same fraction of region_u_hwidth from region_center_u, and likewise
	 * for y and v.
	 */
	protected float region_u_hwidth;
	protected float region_v_hheight;
	
	protected float region_hwidth;
	protected float region_hheight;
	
	/**
	 * Progress as a percentage; updateBuffer truncates it to whole degrees and does not clamp it.
	 */
	protected float percent;
	
	/**
	 * Wraps the whole texture in a region; with a null texture there is no region, so commitTo
	 * returns false and width and height stay 0.
	 */
	public ProgressCircleSprite(Texture tex) {
		setTexture(tex);
		if (tex != null) {width = tex.getImageWidth(); height = tex.getImageHeight();}
	}
	/**
	 * A null region leaves texture_region null, so commitTo returns false and width and height
	 * stay 0.
	 */
	public ProgressCircleSprite(TextureRegion tex) {
		setTextureRegion(tex);
		if (tex != null) {width = tex.getRegionSrcWidth(); height = tex.getRegionSrcHeight();}
	}
	
	/**
	 * Copies the first size floats of both arrays into their direct buffers. The limit is then set
	 * to their bytes, size * 4. commitTo divides that limit by 8 to get the vertex count.
	 */
	private void setVerticeTexCoord(int size){
		((Buffer) this.vertexBuffer).clear();
		// The float view starts at the byte buffer's position, which clear set to 0; writing
		// through the view does not move the byte buffer, so its own position and limit are set
		// afterwards.
		this.vertexBuffer.asFloatBuffer().put(vertices, 0, size);		
		((Buffer) this.vertexBuffer).position(0);
		((Buffer) this.vertexBuffer).limit(size * 4);
		
		((Buffer) this.texcoordBuffer).clear();
		this.texcoordBuffer.asFloatBuffer().put(texcoords, 0, size);	
		((Buffer) this.texcoordBuffer).position(0);
		((Buffer) this.texcoordBuffer).limit(size * 4);
	}
	/**
	 * Vertex index goes at x, y with texture coordinates u, v.
	 */
	private void setVertices(int index, float x, float y, float u, float v){
		// Vertex index i occupies slots 2i and 2i+1 in both arrays, so a branch may write its
		// indexes in any order before setVerticeTexCoord copies them.
		vertices[index*2+0] = x;
		vertices[index*2+1] = y;
		
		texcoords[index*2+0] = u;
		texcoords[index*2+1] = v;
	}

	@Override
	protected boolean commitTo(Engine engine, Object snapshot) {
		// Without a region or when off screen, the snapshot is left untouched.
		if (texture_region == null || !this.isOnScreen()) return false;
		SpriteSnapshot snap = (SpriteSnapshot)snapshot;
		// The buffers are rebuilt only when needRecommit reports a change; otherwise the snapshot
		// keeps its earlier values.
		if (needRecommit(snap)) {
			updateBuffer();

			// (V * M)Tの行列フレームを生成
			MatrixStack ms = engine.getMatrixStack();
			// The matrix is allocated once per snapshot and reused; push, copy and pop copy the
			// stack's top matrix into it and leave the stack as it was.
			if (snap.vertexMatrix == null) snap.vertexMatrix = new Matrix();
			ms.push();
			ms.top().copyTo(snap.vertexMatrix);
			ms.pop();

			// The snapshot holds references to this sprite's own buffers, so the next updateBuffer
			// rewrites the data it points to.
			snap.vertexBuffer = vertexBuffer;
			snap.texcoordBuffer = texcoordBuffer;
			// A triangle strip, as laid out in updateBuffer, where quads meet at the repeated
			// center vertices.
			snap.mode = GL10.GL_TRIANGLE_STRIP;
			snap.texture = texture_region.getTexture();
			snap.start = 0;
			// The limit holds bytes, so an eighth of it is the number of two-float vertices.
			snap.count = vertexBuffer.limit()/8;
			// Color and alpha reach the snapshot only on a rebuild.
			snap.red   = red;
			snap.green = green;
			snap.blue  = blue;
			snap.alpha = alpha;
		}

		return true;
	}
	
	/**
	 * 不透明度を取得する.
	 * @return 0.0=>透明,1.0=>不透明
	 */
	public float getAlpha() { return alpha; }

	/**
	 * 回転量を取得する.
	 * @return 回転量
	 */
	public float getAngle() { return angle; }

	/**
	 * 高さを取得する.
	 * @return 高さ
	 */
	public float getHeight() { return height; }

	/**
	 * フレーム領域画像の左端をディスプレイ座標系で取得する.
	 * @return 画像の左端
	 */
	public float getLeft() { return x - width/2; }

	/**
	 * フレーム領域画像のテクスチャを取得する.
	 * @return Textureクラスのインスタンス
	 */
	public Texture getTexture() {
		return (texture_region == null ? null : texture_region.getTexture());
	}

	/**
	 * フレーム領域画像の上端をディスプレイ座標系で取得する.
	 * @return 画像の上端
	 */
	public float getTop() { return y - height/2; }

	/**
	 * 幅を取得する.
	 * @return 幅
	 */
	public float getWidth() { return width; }

	@Override
	public float getX() { return x; }

	@Override
	public float getY() { return y; }

	/**
	 * 回転する.
	 * @param angle 回転角度(degree)
	 */
	public void rotate(float angle) {
		// Accumulates in degrees; the total is normalised only once it is above 720 or below -360.
		this.angle += angle;
		boolean mod1 = (this.angle > 360*2);
		boolean mod2 = (this.angle < -360);
		// Subtracting 360 times floor(angle/360) brings the value into 0..360: 750 gives
		// floor(2.08)=2 and 30, and -400 gives floor(-1.11)=-2 and 320.
		if (mod1 | mod2) this.angle -= 360 * Math.floor(this.angle / 360);
		setNeedRecommit();
	}

	/**
	 * 回転量を指定する.
	 * @param angle 回転量
	 */
	public void setAngle(float angle) {
		// Stored as given, without the normalisation rotate applies.
		this.angle = angle;
		setNeedRecommit();
	}

	/**
	 * 高さを設定する.
	 * @param height 高さ
	 */
	public void setHeight(float height) {
		this.height = height;
		setNeedRecommit();
	}
	
	/**
	 * 進捗率(百分率)を設定する.
	 * @param percent 進捗率
	 */
	public void setProgress(float percent) {
		// 25 means a quarter swept; the value takes effect when commitTo next rebuilds the
		// buffers.
		this.percent = percent;
		setNeedRecommit();
	}

	/**
	 * 幅と高さを同時に設定する.
	 * @param width  幅
	 * @param height 高さ
	 */
	public void setSize(float width, float height) {
		this.width  = width;
		this.height = height;
		setNeedRecommit();
	}

	/**
	 * テクスチャを設定する.
	 * <br>画像の表示に使用するテクスチャを設定する.
	 * @param texture Textureクラスのインスタンス
	 */
	public void setTexture(Texture texture) {
		// A null texture clears the region without calling setNeedRecommit; a non-null one is
		// wrapped in a new region covering the whole texture.
		if (texture == null)
			texture_region = null;
		else
			setTextureRegion(new TextureRegion(texture));
	}

	/**
	 * 画像の表示に使用するテクスチャ領域を設定する.
	 * @param texture_region テクスチャ領域
	 */
	public void setTextureRegion(TextureRegion texture_region) {
		// Passing the current region again returns early, so nothing is recomputed and no recommit
		// is requested.
		if (this.texture_region == texture_region) return;
		this.texture_region = texture_region;
		if (texture_region != null) {
			// Setting a region resets width and height to the region's source size, discarding any
			// earlier setSize.
			width  = texture_region.getRegionSrcWidth();
			height = texture_region.getRegionSrcHeight();
			// For U=0.25 and U2=0.75, region_center_u is 0.5 and region_u_hwidth is 0.25.
			region_center_u = (texture_region.getU() + texture_region.getU2())/2.0f;
			region_center_v = (texture_region.getV() + texture_region.getV2())/2.0f;
			region_u_hwidth = (texture_region.getU2() - texture_region.getU())/2.0f;
			region_v_hheight = (texture_region.getV2() - texture_region.getV())/2.0f;
			region_hwidth = width/ 2.0f;
			region_hheight = height/ 2.0f;
		}
		setNeedRecommit();
	}

	/**
	 * 幅を設定する.
	 * @param width 幅
	 */
	public void setWidth(float width) {
		this.width = width;
		setNeedRecommit();
	}

	/**
	 * 進捗率に応じた扇形の頂点座標とテクスチャ座標を計算し, バッファーに設定する.
	 */
	void updateBuffer() {
		// The drawn half sizes follow width and height, which setSize, setWidth and setHeight change.
		region_hwidth = width/ 2.0f;
		region_hheight = height/ 2.0f;
		// Progress is truncated to whole degrees: 33.3 percent gives 119.88 and then 119, which
		// lands in the 91 to 135 case.
		int angle = (int)(360 * (percent/100f));
		// Each branch covers one 45-degree span and emits the unswept part as four-vertex groups
		// in one triangle strip, repeating the center (x, y) between groups. Offsets of minus
		// region_hheight lie on the top edge.
		if(angle >= 315){
			// From 315 up, only a sliver left of the top center remains; its edge point lies at x
			// - up on the top edge, with up = tan(360-angle) times the half height, so 360 gives 0
			// and an empty sliver.
			float up = MathUtil.tan(360-angle) * region_hheight;
			
    		// Clamping holds the edge point at the corner when a region taller than wide would
    		// push it past the side.
    		if(up > region_hwidth){
				up = region_hwidth;
			}
    		
    		// ratio applies the same fraction to the texture half width, so texture and geometry
    		// stay aligned.
    		float ratio = up /region_hwidth;
			setVertices(0, x, y, region_center_u, region_center_v);				

			setVertices(1, x - up , y - region_hheight, region_center_u - region_u_hwidth * ratio, region_center_v - region_v_hheight);
			setVertices(2, x, y - region_hheight , region_center_u, region_center_v - region_v_hheight);			

			setVertices(3, x, y, region_center_u, region_center_v);
			setVerticeTexCoord(4 *2);	
		}else if(angle > 270){
			setVertices(0, x, y, region_center_u, region_center_v);		
		
			setVertices(2, x, y - region_hheight , region_center_u, region_center_v - region_v_hheight);			
			setVertices(1, x - region_hwidth , y - region_hheight, region_center_u - region_u_hwidth , region_center_v - region_v_hheight);
			setVertices(3, x, y, region_center_u, region_center_v);		

			int a = angle -270;
    		// sin over cos is the tangent; clamping to the half height stops the point at the
    		// corner.
    		float up = ( MathUtil.sin(a) / MathUtil.cos(a));
    		up = up  * region_hwidth;
		
			if(up > region_hheight){
				up = region_hheight;
			}
    		float ratio = up/region_hheight;
			setVertices(4, x, y, region_center_u, region_center_v);
			setVertices(6, x - region_hwidth , y - region_hheight, region_center_u - region_u_hwidth , region_center_v - region_v_hheight);				
			setVertices(5, x - region_hwidth , y - up, region_center_u - region_u_hwidth , region_center_v - region_v_hheight * ratio);			
			setVertices(7, x, y, region_center_u, region_center_v);
			setVerticeTexCoord(8 *2);
		}else if(angle > 225){
			setVertices(0, x, y, region_center_u, region_center_v);
			
			setVertices(3, x, y - region_hheight, region_center_u, region_center_v - region_v_hheight);
			
			setVertices(2, x - region_hwidth , y -region_hheight, region_center_u - region_u_hwidth , region_center_v - region_v_hheight);
			setVertices(1, x - region_hwidth , y , region_center_u - region_u_hwidth , region_center_v);
		
			int a = 270-angle;
    		float up = ( MathUtil.sin(a) / MathUtil.cos(a));
    		up = up  * region_hwidth;
			if(up > region_hheight){
				up = region_hheight;
			}
			
			float ratio = up/region_hheight;
    		setVertices(4, x, y, region_center_u , region_center_v);
			
			setVertices(6, x - region_hwidth, y, region_center_u -  region_u_hwidth , region_center_v);
			setVertices(5, x - region_hwidth, y + up, region_center_u -  region_u_hwidth , region_center_v  + region_v_hheight * ratio);
			setVertices(7, x, y, region_center_u, region_center_v);
			setVerticeTexCoord(8 *2);
		}else if(angle > 180){
			setVertices(0, x, y, region_center_u, region_center_v);
			
			setVertices(3, x, y - region_hheight, region_center_u , region_center_v - region_v_hheight);			
			setVertices(2, x - region_hwidth, y - region_hheight, region_center_u - region_u_hwidth , region_center_v - region_v_hheight);
			setVertices(1, x - region_hwidth, y, region_center_u - region_u_hwidth, region_center_v);
			
			setVertices(4, x, y, region_center_u, region_center_v);
			
			setVertices(6, x - region_hwidth, y, region_center_u - region_u_hwidth , region_center_v );
			setVertices(5, x - region_hwidth, y + region_hheight, region_center_u - region_u_hwidth , region_center_v + region_v_hheight);
			setVertices(7, x, y, region_center_u,region_center_v);

			int a = angle - 180;
    		float up = ( MathUtil.sin(a) / MathUtil.cos(a));
    		up = up  * region_hheight;
			if(up > region_hwidth){
				up = region_hwidth;
			}			
			float ratio = up /region_hwidth;
    		
			setVertices(8, x, y, region_center_u, region_center_v);			
			setVertices(10, x - region_hwidth, y + region_hheight, region_center_u -  region_u_hwidth , region_center_v  + region_v_hheight);
			setVertices(9, x - up, y + region_hheight, region_center_u -  region_u_hwidth * ratio , region_center_v  + region_v_hheight);			
			setVertices(11, x, y, region_center_u,region_center_v);
			setVerticeTexCoord(12 * 2);
		}else if(angle > 135){
			setVertices(2, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);
			
			setVertices(3, x, y - region_hheight, region_center_u, region_center_v - region_v_hheight);			
			setVertices(1, x - region_hwidth, y - region_hheight, region_center_u - region_u_hwidth, region_center_v - region_v_hheight);
			setVertices(0, x - region_hwidth, y + region_hheight, region_center_u - region_u_hwidth, region_center_v + region_v_hheight);
						

			int a = 180 - angle;
    		float up = ( MathUtil.sin(a) / MathUtil.cos(a));
    		up = up  * region_hheight;
			if(up > region_hwidth){
				up = region_hwidth;
			}
			float ratio =  up / region_hwidth;
			
			setVertices(5, x, y, region_center_u, region_center_v);						
			setVertices(4, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);			

			setVertices(6, x + up, y + region_hheight, region_center_u + region_u_hwidth * ratio, region_center_v + region_v_hheight);
			setVertices(7, x, y, region_center_u,region_center_v);
			setVerticeTexCoord(4 * 4);	
		}else if(angle > 90){
			setVertices(2, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);			
			setVertices(3, x, y - region_hheight, region_center_u, region_center_v - region_v_hheight);			
			setVertices(1, x - region_hwidth, y - region_hheight, region_center_u - region_u_hwidth, region_center_v - region_v_hheight);
			setVertices(0, x - region_hwidth, y + region_hheight, region_center_u - region_u_hwidth, region_center_v + region_v_hheight);

			setVertices(5, x, y, region_center_u, region_center_v);						
			setVertices(4, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);						
			setVertices(6, x + region_hwidth, y + region_hheight, region_center_u + region_u_hwidth, region_center_v + region_v_hheight);
			setVertices(7, x, y, region_center_u,region_center_v);	
					
			int a = angle - 90;
    		float up = ( MathUtil.sin(a) / MathUtil.cos(a));
    		up = up  * region_hwidth;
			if(up > region_hheight){
				up = region_hheight;
			}
			float ratio =  up /region_hheight;
		
			setVertices(9, x, y, region_center_u, region_center_v);			
			setVertices(8, x + region_hwidth, y + region_hheight, region_center_u + region_u_hwidth, region_center_v + region_v_hheight);
			setVertices(10, x + region_hwidth, y + up, region_center_u + region_u_hwidth, region_center_v + region_v_hheight * ratio);
			setVertices(11, x, y, region_center_u,region_center_v);	
			setVerticeTexCoord(12 * 2);	
		}else if(angle > 45){
			setVertices(2, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);			
			setVertices(3, x, y - region_hheight, region_center_u, region_center_v - region_v_hheight);			
			setVertices(1, x - region_hwidth, y - region_hheight, region_center_u - region_u_hwidth, region_center_v - region_v_hheight);
			setVertices(0, x - region_hwidth, y + region_hheight, region_center_u - region_u_hwidth, region_center_v + region_v_hheight);
			
			setVertices(5, x, y, region_center_u, region_center_v);
			
			setVertices(4, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);						
			setVertices(6, x + region_hwidth, y + region_hheight, region_center_u + region_u_hwidth, region_center_v + region_v_hheight);
			setVertices(7, x + region_hwidth, y, region_center_u + region_u_hwidth, region_center_v);
			
			float up = MathUtil.tan(90-angle) * region_hwidth;
			if(up > region_hheight){
				up = region_hheight;
			}
			float ratio = up /region_hheight;
			
			setVertices(9, x, y, region_center_u, region_center_v);			
			setVertices(8, x + region_hwidth, y, region_center_u + region_u_hwidth, region_center_v);
			setVertices(10, x + region_hwidth, y -up, region_center_u + region_u_hwidth , region_center_v - region_v_hheight * ratio);
			setVertices(11, x, y, region_center_u,region_center_v);	
			setVerticeTexCoord(12 * 2);
		}else {
			setVertices(2, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);			
			setVertices(3, x, y - region_hheight, region_center_u, region_center_v - region_v_hheight);		
			setVertices(1, x - region_hwidth, y - region_hheight, region_center_u - region_u_hwidth, region_center_v - region_v_hheight);
			setVertices(0, x - region_hwidth, y + region_hheight, region_center_u - region_u_hwidth, region_center_v + region_v_hheight);
			
			setVertices(5, x, y, region_center_u, region_center_v);
			
			setVertices(4, x, y + region_hheight, region_center_u, region_center_v + region_v_hheight);						
			setVertices(6, x + region_hwidth, y + region_hheight, region_center_u + region_u_hwidth, region_center_v + region_v_hheight);
			setVertices(7, x + region_hwidth, y, region_center_u + region_u_hwidth, region_center_v);

			setVertices(9, x, y, region_center_u, region_center_v);			
			setVertices(8, x + region_hwidth, y, region_center_u + region_u_hwidth, region_center_v);
			setVertices(10, x + region_hwidth, y - region_hheight, region_center_u + region_u_hwidth , region_center_v - region_v_hheight);
			setVertices(11, x, y, region_center_u,region_center_v);				

			float up = ( MathUtil.sin(angle) / MathUtil.cos(angle));
    		up = up  * region_hheight;
			if(up > region_hwidth){
				up = region_hwidth;
			}			
			float ratio = up /region_hwidth;
			
			setVertices(12, x, y, region_center_u, region_center_v);			
			setVertices(14, x + region_hwidth, y - region_hheight, region_center_u + region_u_hwidth, region_center_v - region_v_hheight);
			setVertices(13, x + up, y - region_hheight, region_center_u + region_u_hwidth * ratio, region_center_v - region_v_hheight);			
			setVertices(15, x, y, region_center_u,region_center_v);	
			// 16 vertices, 32 floats; commitTo turns the resulting 128-byte limit back into a
			// count of 16.
			setVerticeTexCoord(8 * 4);	
		}
	}
}
