package com.privalor.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.rules.RuleImplBase;
import com.branevel.ballpool.rules.Time8Ball1P;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.CoinImageParticle;
import com.branevel.ballpool.sprite.NinePatchSprite;
import com.branevel.ballpool.sprite.PoolStick;
import com.branevel.ballpool.sprite.ProgressCircleSprite;
import com.branevel.ballpool.sprite.ProgressSprite;
import com.branevel.ballpool.sprite.TileTextureFont;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.AndroidGL20;
import com.privalor.basket.resources.AssetsLocation;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TileAnimation;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules the scenes rest on below the screens: the native matrix and buffer writers, the atlases and
 * fonts in assets/, and the bitmap font layout. Robolectric provides the assets and keeps the
 * native library in the one class loader the game uses.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	/** Region names the scenes look up, per atlas (some are built as prefix + index). */
	static final String[][] LOOKUPS = {
		{ "menu_button.pack", "btsingle btvs btarcade btsetting btgame btpre button_xmode8ball button_xmode9ball btnext"
				+ " pitchon pitch_background btreset stage_title_stage stage_title_level star_b select_lock select_bg"
				+ " star_a btratetitle starx btratelater btrateok table0 table1 table2 table3 stagetitle0 stagetitle1"
				+ " stagetitle2 stagetitle3 stagetitle4 stagetitle5 stagetitle6 stagetitle7" },
		{ "guide.pack", "arrow pouler2 pouler1 finger text1 text2 text3 guideback" },
		{ "gameendbutton.pack", "bgstrength btaimleft btaimright btpball rdfoulpre rdcuepre rdnice rdgreat rdexcellent"
				+ " rdcombopre rdballpre result_youlose rdsolid rdstripe board_bg_scores board_bg_timeleft"
				+ " board_bg_cue_left yahei22 board_bg_player_right board_bg_player_left player0 player1 player2 btchat"
				+ " iconbg1 iconbg2 brightly_player_left brightly_player_right bgchat textcon bgrect0 iconcoinb pause2"
				+ " effect_hole_not_available effect_minus_ball effect_add_cue stickshadow brokenlineball freeball"
				+ " fobbidden contactpoint_small whitepool contactpoint_big result_youwin test bgchatitem pause"
				+ " button_end_continue button_end_backtomenu button_end_playagain result_timesup result_player1_win"
				+ " result_player2_win result_level_completed result_level_failed result_bg_score result_newbest"
				+ " button_end_continuex button_end_replay ( ) 0 1 2 3 4 5 6 7 8 9 bg pc p1 p4 p9 title ttadfree"
				+ " button_guide stickx0 stickx1 stickx2 stickx3 stickx4 stick0 stick1 stick2 stick3 stick4 s0 s1 s2"
				+ " s3 s4 s5" },
		{ "matching.pack", "mistral22 mistral32 mistral14 franklin22 iconbgx iconbg star bgrect0 iconcoinb winner"
				+ " btregame btaccept btreject textmatch textreject btcoin btshop btprofile pro vs ttstage btcollect"
				+ " ttrank ttwins ttcoins pb pa btclose btconfirm btedit btll btrr ttcash bgcoin ttadfree bts0 bts1"
				+ " bts2" },
		{ "roleicons.pack", "icon0 icon1 icon2 icon3 icon4 icon5 icon6 icon7 icon8 icon9 icon10" } };

	/** The fonts as the scenes build them: file, atlas, region. */
	static final String[][] FONTS = { { "mistral14.fnt", "matching.pack", "mistral14" },
			{ "mistral22.fnt", "matching.pack", "mistral22" }, { "mistral32.fnt", "matching.pack", "mistral32" },
			{ "franklin22.fnt", "matching.pack", "franklin22" }, { "yahei22.fnt", "gameendbutton.pack", "yahei22" } };

	/**
	 * Every asset the tests read goes through Util.context, so it is set to Robolectric's
	 * application before each test.
	 */
	@Before
	public void context() {
		Util.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void forgetTextures() {
		// Runs after every test so the textures and atlases one test loads and activates are not
		// met again by the next.
		PoolHelper.onDestory();
		HWResourceManager.clearActive();
	}

	/**
	 * Layer ortho (y down, centred on centerx/centery), a container's translate and scale, then the
	 * cue stick's own translate, rotate by 180 - aim, push back and scale: the stick must lie behind
	 * the cue ball, opposite to where the aim line and the shot go (cos, sin of the aim).
	 */
	@Test
	public void stickTransformPutsTheStickBehindTheCueBall() throws Exception {
		MatrixStack stack = new MatrixStack();
		// Every call on this Engine returns the one stack, which is all that precommit and
		// commitTo ask of it here.
		Engine engine = (Engine) Proxy.newProxyInstance(Engine.class.getClassLoader(),
				new Class<?>[] { Engine.class }, (proxy, method, args) -> stack);
		// An 800 x 480 layer maps x onto 400 and y onto 240 NDC units per side, hence the
		// divisions by 400 and 240 below.
		Layer layer = new Layer(0, 800, 480);
		layer.centerx = 6;
		layer.centery = -4;
		SimpleContainer gameAll = new SimpleContainer(1);
		gameAll.x = 40;
		gameAll.y = -20;
		gameAll.scalex = gameAll.scaley = 0.5f;
		PoolStick stick = new PoolStick(PoolHelper.loadTextureAtlas("gameendbutton.pack").findRegion("stick1"), null);
		float bx = -100, by = 60, aim = 30, distance = 50;
		stick.setPosition(bx, by);
		stick.setAngle(aim);
		stick.distance = distance;

		// Order matters: the layer's ortho goes on the stack first, then the container's translate
		// and scale on top of it, as when drawing.
		layer.precommit(engine, null);
		gameAll.precommit(engine, null);
		SpriteBase.SpriteSnapshot snapshot = new SpriteBase.SpriteSnapshot();
		// commitTo is not reachable from here, so it is called by reflection.
		Method commitTo = PoolStick.class.getDeclaredMethod("commitTo", Engine.class, Object.class);
		commitTo.setAccessible(true);
		assertTrue((Boolean) commitTo.invoke(stick, engine, snapshot));
		float[] m = new float[16];
		snapshot.vertexMatrix.getArray(m);

		// The stick points away from the shot: for aim 30 the direction is (-0.866, -0.5).
		double dx = -Math.cos(Math.toRadians(aim)), dy = -Math.sin(Math.toRadians(aim));
		for (float along : new float[] { 0, 1 }) {
			// the unit quad runs from the butt (x 0) to the tip (x 1) of the 300 px stick
			float ndcX = m[0] * along + m[12], ndcY = m[1] * along + m[13];
			// w stays 1, so x and y can be compared without a perspective divide.
			assertEquals(1, m[3] * along + m[15], 1e-6);
			// The butt sits distance (50) from the ball and the tip 300 further on, so 50 at along
			// 0 and 350 at along 1.
			double reach = distance + along * 300;
			// At along 0: x = 40 + 0.5 * (-100 + 50 * -0.866) = -31.65, giving NDC (-31.65 - 6) /
			// 400 = -0.094.
			double layerX = 40 + 0.5 * (bx + reach * dx), layerY = -20 + 0.5 * (by + reach * dy);
			assertEquals("x at " + along, (layerX - 6) / 400, ndcX, 1e-4);
			// The ortho has y down, so NDC y is the negated offset from centery, and centery -4
			// turns into + 4.
			assertEquals("y at " + along, -(layerY + 4) / 240, ndcY, 1e-4);
		}
		// the stick's push and pop leave the container's matrix on top, for the next child
		stack.top().getArray(m);
		// Only the container's translate and scale are left, so ball x -100 maps to (40 - 50 - 6)
		// / 400 = -0.04.
		assertEquals((40 + 0.5 * bx - 6) / 400, m[0] * bx + m[12], 1e-4);
		assertEquals(-(-20 + 0.5 * by + 4) / 240, m[5] * by + m[13], 1e-4);
	}

	/**
	 * MathUtil works in degrees, as every caller passes them: the break rack is built from
	 * cos(30) and sin(30), so its balls touch without overlapping; atan2 gives the degrees the
	 * stick's grip thresholds compare with.
	 */
	@Test
	public void mathUtilAnglesAreDegreesSoTheRackHolds() {
		// Entry 0 is left out; entries 1 to 15 are the rack, two floats (x, y) per ball.
		float[] pos = Time8Ball1P.ballsPos;
		float min = Float.MAX_VALUE;
		for (int i = 1; i < 16; i++) {
			float nearest = Float.MAX_VALUE;
			for (int j = 1; j < 16; j++) {
				if (i != j) {
					nearest = Math.min(nearest, (float) Math.hypot(pos[2 * i] - pos[2 * j], pos[2 * i + 1] - pos[2 * j + 1]));
				}
			}
			// A ball with no neighbour within 100 would mean the rack came apart, which is what a
			// radians/degrees mix-up in cos and sin gives.
			assertTrue("ball " + i + " stands apart from the rack", nearest < 100);
			min = Math.min(min, nearest);
		}
		// Touching balls are exactly two radii apart; anything less is an overlap.
		assertTrue("balls overlap in the rack: " + min, min >= 2 * RuleImplBase.BALL_RADIUS);
		// atan2 takes y first: atan2(1, -1) is 135 degrees, while swapped arguments would give
		// -45.
		assertEquals(135, MathUtil.atan2(1, -1), 1e-3);
	}

	/**
	 * The chat bubble (createPatch("bgchat") drawn 100 x 42): its nine quads, written by
	 * writeRect2D and drawn as one triangle strip through the shared index buffer, cover the
	 * drawn rectangle exactly once everywhere and nothing outside it; the corners keep their
	 * split size and the image is upright after the sprite's y flip.
	 */
	@Test
	public void ninePatchQuadsTileTheDrawnSizeThroughTheStrip() throws Exception {
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		TextureAtlas.AtlasRegion region = atlas.findRegion("bgchat");
		float w = 100, h = 42;
		NinePatchSprite bubble = new NinePatchSprite(atlas.createPatch("bgchat"), w, h);
		// One quad per piece of the 3 x 3 patch.
		int count = (Integer) field(NinePatchSprite.class, "count").get(bubble);
		assertEquals(9, count);
		FloatBuffer vb = floats((ByteBuffer) field(NinePatchSprite.class, "vertexBuffer").get(bubble));
		FloatBuffer tb = floats((ByteBuffer) field(NinePatchSprite.class, "texcoordBuffer").get(bubble));
		ByteBuffer ib = (ByteBuffer) field(NinePatchSprite.class, "indexBuffer").get(null);

		// Six strip indices per quad: four corners plus two repeated to join quads with degenerate
		// triangles.
		int n = count * 6;
		// The grid is offset by fractions so no sample lands on a quad edge, where the strict
		// inside test counts nothing; it runs 4 past each side to catch stray quads.
		for (float y = -4.9f; y < h + 4; y += 1) {
			for (float x = -4.7f; x < w + 4; x += 1) {
				int covered = 0;
				// Every run of three indices in a strip is a triangle; the degenerate joins have
				// zero area and cover nothing.
				for (int i = 0; i + 2 < n; i++) {
					// Indices are unsigned bytes, so & 0xff keeps values above 127 positive.
					int a = ib.get(i) & 0xff, b = ib.get(i + 1) & 0xff, c = ib.get(i + 2) & 0xff;
					if (inside(vb, a, b, c, x, y)) {
						covered++;
					}
				}
				// Strictly inside the drawn rectangle must be covered once; outside or on the
				// border, never.
				boolean in = x > 0 && x < w && y > 0 && y < h;
				assertEquals("(" + x + "," + y + ")", in ? 1 : 0, covered);
			}
		}
		// first piece: the bottom-left corner of the patch, 12 x 12, showing the region's bottom-left
		assertEquals(12, vb.get(6) - vb.get(0), 0);
		// Vertex layout is x, y pairs: get(6) is vertex 3's x, get(3) is vertex 1's y, both
		// against vertex 0.
		assertEquals(12, vb.get(3) - vb.get(1), 0);
		assertEquals(region.getU(), tb.get(0), 1e-6);
		// The sprite is flipped in y, so the bottom-left vertex samples the region's V2.
		assertEquals(region.getV2(), tb.get(1), 1e-6);
		// Eight floats per quad: quad 8 is the last piece (top right), and offsets 6 and 7 are its
		// fourth vertex's u and v.
		assertEquals(region.getV(), tb.get(8 * 8 + 7), 1e-6);
		assertEquals(region.getU2(), tb.get(8 * 8 + 6), 1e-6);
	}

	/**
	 * Every region the scenes look up is in its atlas, with a size inside its page image; split
	 * regions make nine-patches; every glyph of every font samples inside its font's region; the
	 * digit tiles of the tile fonts lie inside their images (textures are padded to powers of two).
	 */
	@Test
	public void atlasesAndFontsHoldWhatTheScenesLookUp() {
		for (String[] pack : LOOKUPS) {
			TextureAtlas atlas = PoolHelper.loadTextureAtlas(pack[0]);
			for (String name : pack[1].split(" ")) {
				TextureAtlas.AtlasRegion r = atlas.findRegion(name);
				assertNotNull(pack[0] + ": " + name, r);
				Texture t = r.getTexture();
				assertTrue(pack[0] + ": " + name + " size", r.getRegionSrcWidth() > 0 && r.getRegionSrcHeight() > 0);
				// Checked against the page's image size, not the padded texture size, so a region
				// in the padding fails.
				assertTrue(pack[0] + ": " + name + " outside its page",
						r.getRegionSrcX() + r.getRegionSrcWidth() <= t.getImageWidth()
								&& r.getRegionSrcY() + r.getRegionSrcHeight() <= t.getImageHeight());
				// Only regions carrying splits are made into nine-patches.
				if (r.splits != null) {
					assertNotNull(atlas.createPatch(name));
				}
			}
		}

		StringBuilder ascii = new StringBuilder();
		// 33 to 126 are the printable ASCII characters without the space, which gives no quad and
		// would break the count below.
		for (char c = 33; c < 127; c++) {
			ascii.append(c);
		}
		for (String[] f : FONTS) {
			TextureAtlas.AtlasRegion r = PoolHelper.loadTextureAtlas(f[1]).findRegion(f[2]);
			BitmapFont font = new BitmapFont(f[0], r, true);
			float[] q = font.setText(ascii);
			// One quad per character, so every printable character must be in every font.
			assertEquals(f[0] + " glyphs", ascii.length(), font.getVerticesCount());
			for (int i = 0; i < font.getVerticesCount(); i++) {
				// Eight floats per glyph; 4 and 5 are its u and v, 6 and 7 its extent in texture
				// space.
				float u = q[8 * i + 4], v = q[8 * i + 5];
				assertTrue(f[0] + " glyph " + ascii.charAt(i) + " outside " + f[2],
						u >= r.getU() - 1e-6 && u + q[8 * i + 6] <= r.getU2() + 1e-6
								&& v >= r.getV() - 1e-6 && v + q[8 * i + 7] <= r.getV2() + 1e-6);
			}
		}

		// as MenuScene, LevelScene (two) and GameScene (two, one shared) build them
		Object[][] tiles = { { R.drawable.font_white_letter, 25, 45, 45, 25, 11, "0123456789/" },
				{ R.drawable.font_small_letter, 15, 22, 22, 15, 12, "0123456789-/" },
				{ R.drawable.font_big_letter, 16, 34, 34, 18, 11, "0123456789-" },
				{ R.drawable.font_reward, 24, 40, 40, 30, 12, "1234567890+-" } };
		for (Object[] t : tiles) {
			Texture texture = PoolHelper.loadTexture((Integer) t[0]);
			TileTextureFont font = new TileTextureFont(texture, (Integer) t[1], (Integer) t[2], (Integer) t[3],
					(Integer) t[4], 1, (Integer) t[5], (String) t[6]);
			// Floats 6 and 7 of the last tile's buffer must stay within the image's share of the
			// padded texture.
			FloatBuffer last = floats(font.getBuffer(((String) t[6]).length() - 1));
			assertTrue(t[6] + " runs past its image",
					last.get(6) <= texture.getImageWidthProportion() + 1e-6
							&& last.get(7) <= texture.getImageHeightProportion() + 1e-6);
		}
	}

	/**
	 * setText lays glyphs on one line from 0: each at the pen plus its xoffset, the pen moving by
	 * xadvance; characters the font lacks give no quad and no advance; blanks advance without a
	 * quad; an empty text gives no quad and zero width, with the line height kept.
	 */
	@Test
	public void bitmapFontLayoutAdvancesAndSkips() {
		BitmapFont font = new BitmapFont("mistral22.fnt",
				PoolHelper.loadTextureAtlas("matching.pack").findRegion("mistral22"), true);
		font.setText("A");
		float widthA = font.getTextBound().width;
		// A lone "B" is laid from pen 0, so its quad x is just B's xoffset.
		float xB = font.setText("B")[0];
		float widthB = font.getTextBound().width;
		font.setText(" ");
		float space = font.getTextBound().width;
		// A space gives no quad but still advances the pen.
		assertEquals(0, font.getVerticesCount());
		assertTrue(space > 0);

		// The CJK character and the accented e are missing from this font, so only A and B make
		// quads.
		float[] q = font.setText("A \u4e2dB\u00e9");
		assertEquals(2, font.getVerticesCount());
		// B's quad starts at the pen after A and the space, plus B's own xoffset.
		assertEquals(widthA + space + xB, q[8], 1e-4);
		// Characters the font lacks add nothing to the width.
		assertEquals(widthA + space + widthB, font.getTextBound().width, 1e-4);
		float lineHeight = font.getTextBound().height;
		assertTrue(lineHeight > 0);

		font.setText("");
		assertEquals(0, font.getVerticesCount());
		assertEquals(0, font.getTextBound().width, 0);
		// The line height survives an empty text.
		assertEquals(lineHeight, font.getTextBound().height, 0);
	}

	/**
	 * A layer centred off its middle (as GameScene shakes) is hit where it draws: a touch on the
	 * pixel where the layer point (50, 30) appears reaches the child there, and the motion starts
	 * at (50, 30) in layer space.
	 */
	@Test
	public void layerTouchFollowsItsCentre() {
		Layer layer = new Layer(1, 800, 480);
		layer.centerx = 6;
		layer.centery = -4;
		Spot spot = new Spot();
		layer.addChild(spot);
		MotionService.MotionPoint mp = MotionService.getPoint(0);
		// the ortho maps layer x to pixel x - centerx + 400 and layer y to pixel y - centery + 240
		mp.x = 50 - 6 + 400;
		mp.y = 30 + 4 + 240;
		// Reads pointer 0 from MotionService and routes it through the layer's ortho to the child
		// under it.
		layer.onTouchDown(0);
		// Ends the motion started here so the shared pointer 0 carries nothing into other tests.
		MotionService.cancelMotion(0);
		assertEquals(50, spot.beginX, 1e-4);
		assertEquals(30, spot.beginY, 1e-4);
	}

	/**
	 * A gesture the system cancels with two fingers down ends both: each pointer is reported up
	 * and each target gets its over, and neither is left pressing.
	 */
	@Test
	public void cancelReleasesEveryPointer() {
		List<Integer> ups = new ArrayList<>();
		MotionService.Handler handler = new MotionService.Handler() {
			@Override
			public void onTouchDown(int pointerId) {
			}

			@Override
			public void onTouchUp(int pointerId) {
				ups.add(pointerId);
			}
		};
		Spot first = new Spot(), second = new Spot();
		MotionService.processMotionEvent(twoFingers(MotionEvent.ACTION_DOWN, 1));
		// The pointer index goes in the action's index bits, making this the second finger going
		// down.
		MotionService.processMotionEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
		// Events are only handed to the handler on a logic frame.
		MotionService.onLogicFrame(handler);
		MotionService.startMotion(0, first);
		MotionService.startMotion(1, second);
		MotionService.processMotionEvent(twoFingers(MotionEvent.ACTION_CANCEL, 2));
		MotionService.onLogicFrame(handler);
		// Both pointers are reported up, in id order, from the one cancel.
		assertEquals(List.of(0, 1), ups);
		assertEquals(1, first.overs);
		assertEquals(1, second.overs);
		assertFalse(MotionService.getPoint(1).pressing);
	}

	/** 90 degrees about an unnormalized z axis: a unit quaternion of half the angle. */
	@Test
	public void quaternionLoadsAUnitHalfAngleRotation() {
		Quaternion q = new Quaternion();
		// The axis (0, 0, 2) is normalized to (0, 0, 1); half of 90 is 45, so c and z are both cos
		// 45 = 0.7071.
		q.loadWith(90, 0, 0, 2);
		float h = (float) Math.sqrt(0.5);
		assertEquals(h, q.c, 1e-5);
		assertEquals(0, q.x, 1e-6);
		assertEquals(0, q.y, 1e-6);
		assertEquals(h, q.z, 1e-5);
	}

	/**
	 * An asset that is not there reads as null, and a texture on it fails to load; loading passes
	 * over that texture: the ticks end and the textures around it load.
	 */
	@Test
	public void unreadableAssetsLoadAsNothing() {
		assertNull(new AssetsLocation("no_such_asset").content());

		// The same path as the next texture, but its own location object.
		Texture before = new Texture(new AssetsLocation("guide.png"));
		// Robolectric decodes any bytes as an image, so this texture's asset goes missing instead
		AssetsLocation gone = new AssetsLocation("guide.png");
		Texture broken = new Texture(gone);
		// Changed after the texture was built, so only this texture's load fails.
		gone.path = "no_such_asset.png";
		Texture after = new Texture(new AssetsLocation("roleicons.png"));
		before.active();
		broken.active();
		after.active();
		AndroidGL20 gl = new AndroidGL20();
		HWResourceManager.startLoadResource(gl, null);
		int ticks = 0;
		while (HWResourceManager.loadResourceTick(gl, null)) {
			// A bound on ticks, so a loader stuck on the broken texture fails the test instead of
			// hanging it.
			assertTrue("loading never ends", ++ticks < 10);
		}
		assertTrue(before.isLoaded());
		assertTrue(after.isLoaded());
		assertFalse(broken.isLoaded());
	}

	/** A non-repeating animation that has ended stays ended on the ticks after. */
	@Test
	public void finishedAnimationKeepsTicking() {
		// Two frames of 10 each, so the animation ends at 20.
		Animation animation = new TileAnimation(new Texture(new AssetsLocation("guide.png")), 16, 16, 1, 2,
				new long[] { 10, 10 });
		Object state = animation.createState();
		animation.setRepeat(state, false);
		// At 15 it is still running.
		assertTrue(animation.tickState(state, 15));
		// At 25 it has ended.
		assertFalse(animation.tickState(state, 10));
		// A further tick must not start it again.
		assertFalse(animation.tickState(state, 16));
	}

	/** An unloaded shader is no longer loaded, and loads again. */
	@Test
	public void unloadedShaderLoadsAgain() {
		AndroidGL20 gl = new AndroidGL20();
		ShaderProgram program = new ShaderProgram(new StringCodeLocation("void main() {}"),
				new StringCodeLocation("void main() {}"), new String[] { "a_Position" });
		program.load(gl);
		assertTrue(program.isLoaded());
		program.unload(gl);
		assertFalse(program.isLoaded());
		program.load(gl);
		assertTrue(program.isLoaded());
	}

	/**
	 * The progress bar and circle hand the renderer buffers that hold every vertex they draw (two
	 * floats of four bytes each); the circle is drawn at the size it is given, not its art's.
	 */
	@Test
	public void progressSpritesDrawEveryVertexAtTheirSize() throws Exception {
		MatrixStack stack = new MatrixStack();
		Engine engine = (Engine) Proxy.newProxyInstance(Engine.class.getClassLoader(),
				new Class<?>[] { Engine.class }, (proxy, method, args) -> stack);
		ProgressSprite bar = new ProgressSprite(PoolHelper.loadTextureAtlas("matching.pack").findRegion("pro"));
		bar.setProgress(0.5f);
		SpriteBase.SpriteSnapshot snapshot = commit(bar, engine);
		// Each vertex is two floats of four bytes, so the buffer needs count * 8 bytes.
		assertTrue(snapshot.vertexBuffer.remaining() >= snapshot.count * 8);

		ProgressCircleSprite circle = new ProgressCircleSprite(
				PoolHelper.loadTextureAtlas("gameendbutton.pack").findRegion("iconbg2"));
		// Twice the art's size, so the art's own height would fail the check below.
		circle.setSize(circle.getWidth() * 2, circle.getHeight() * 2);
		circle.setProgress(100);
		snapshot = commit(circle, engine);
		assertTrue(snapshot.vertexBuffer.remaining() >= snapshot.count * 8);
		float top = 0;
		for (int i = 0; i < snapshot.count; i++) {
			// Vertex i starts at byte i * 8; its y is the float at + 4.
			top = Math.min(top, snapshot.vertexBuffer.order(ByteOrder.nativeOrder()).getFloat(i * 8 + 4));
		}
		// The circle is centred on the origin, so its top lies half the given height up.
		assertEquals(-circle.getHeight() / 2, top, 1e-3);
	}

	private static SpriteBase.SpriteSnapshot commit(SpriteBase sprite, Engine engine) throws Exception {
		SpriteBase.SpriteSnapshot snapshot = new SpriteBase.SpriteSnapshot();
		// getDeclaredMethod finds only methods declared by the sprite's own class, not inherited
		// ones.
		Method commitTo = sprite.getClass().getDeclaredMethod("commitTo", Engine.class, Object.class);
		commitTo.setAccessible(true);
		assertTrue((Boolean) commitTo.invoke(sprite, engine, snapshot));
		return snapshot;
	}

	/** A flying coin fades in over its first 0.2 s and out over its last 0.2 s. */
	@Test
	public void coinFadesOutAtTheEndOfItsFlight() {
		CoinImageParticle coins = new CoinImageParticle(1, new Texture(new AssetsLocation("guide.png")));
		CoinImageParticle.XParticleSprite coin = (CoinImageParticle.XParticleSprite) coins.alloc();
		// No delay, so the flight starts on the first tick.
		coin.time_delay = 0;
		coins.tick(100);
		// 100 ms into the 200 ms fade-in gives alpha 0.5.
		assertEquals(0.5f, coin.alpha, 1e-4);
		coins.tick(1750);
		// After 1850 ms in all, alpha 0.75 leaves 150 of the last 200 ms, so the flight ends at
		// 2000 ms.
		assertEquals(0.75f, coin.alpha, 1e-4);
	}

	/** A 6 x 6 touch target around (50, 30) that keeps where its motion began and counts its overs. */
	static class Spot extends SimpleContainer implements Motionable {
		float beginX = Float.NaN, beginY = Float.NaN;
		int overs;

		Spot() {
			super(0);
		}

		@Override
		public void onMotionBegin(int pointerId, float x, float y) {
			beginX = x;
			beginY = y;
		}

		@Override
		public void onMotionOver(int pointerId, float x, float y) {
			overs++;
		}

		@Override
		public void onMotionMove(int pointerId, float x, float y) {
		}

		@Override
		public void onMotionCancel(int pointerId) {
		}

		@Override
		public boolean isInside(float x, float y) {
			// Strict bounds: a 6 x 6 square whose edges are not inside.
			return Math.abs(x - 50) < 3 && Math.abs(y - 30) < 3;
		}
	}

	/** An event with the first count of two fingers, ids 0 and 1. */
	private static MotionEvent twoFingers(int action, int count) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers sit 100 px apart, at x 100 and 200.
			coords[i].x = 100 + 100 * i;
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static FloatBuffer floats(ByteBuffer b) {
		// A duplicate, so the sprite's own buffer keeps its position and byte order; the floats
		// were written in native order.
		ByteBuffer d = b.duplicate().order(ByteOrder.nativeOrder());
		// Reads from the start, wherever the writer left the position.
		d.position(0);
		return d.asFloatBuffer();
	}

	/** Whether (x, y) is strictly inside the triangle of vertices a, b, c; degenerate ones hold nothing. */
	private static boolean inside(FloatBuffer v, int a, int b, int c, float x, float y) {
		float ax = v.get(2 * a), ay = v.get(2 * a + 1), bx = v.get(2 * b), by = v.get(2 * b + 1);
		float cx = v.get(2 * c), cy = v.get(2 * c + 1);
		float d1 = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
		float d2 = (cx - bx) * (y - by) - (cy - by) * (x - bx);
		float d3 = (ax - cx) * (y - cy) - (ay - cy) * (x - cx);
		// All three signs equal means strictly inside in either winding; a zero-area triangle
		// gives zeros and holds nothing.
		return (d1 > 0 && d2 > 0 && d3 > 0) || (d1 < 0 && d2 < 0 && d3 < 0);
	}
}
