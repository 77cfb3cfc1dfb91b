/*
 * Loads one theme's visuals from the app's assets, all under a folder named by the theme: a board
 * image, winner and looser icons for each player, the countdown and cloud sprite animations, and
 * then an XML layout file that sets up the clock, the score and the players. The constructor's
 * order matters: the plural suffix must exist before any path is built, and the XML root must be
 * parsed before the clock, score and player sections read from it. Those three sections share
 * getFontPaintFromNode to turn a font element into a TextPaint. The nested holder classes are only
 * filled by the init methods.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class Theme
{
	public String themeName;
	public Bitmap boardBitmap;
	public int numberOfPlayer;
	public ThemePlayer[] themePlayer;
	public ThemeScore score;
	public Bitmap[] looserBitmap;
	public Bitmap[] winnerBitmap;
	public SpriteAnimation cloudAnimation;
	public SpriteAnimation countDownAnimation;
	public ThemeClock clock;
	public String playerNameFinalS;
	
	public Theme(Context context,String themeName,int numberOfPlayer)
	{
		this.themeName = themeName;
		this.numberOfPlayer = numberOfPlayer;
		themePlayer = new ThemePlayer[numberOfPlayer];
		playerNameFinalS = "";
		// Plural suffix used in asset names: with 1 player the XML is "<theme>/init_1_player.xml",
		// and with 2 players it is "<theme>/init_2_players.xml".
		if(numberOfPlayer > 1){playerNameFinalS = "s";}
		
		AssetManager mAssetManager = context.getAssets();
		initBoard(mAssetManager,numberOfPlayer);
		initWinnerLooser(mAssetManager,numberOfPlayer);
		initCountDown(mAssetManager);
		initCloud(mAssetManager);

		String xmlDoc = themeName+"/"+"init_"+this.numberOfPlayer+"_player"+playerNameFinalS+".xml";
		Element eXml = getXmlDocumentFromStream(mAssetManager,xmlDoc);

		initClock(mAssetManager,eXml);
		initScore(mAssetManager,eXml);
		initPlayers(mAssetManager,eXml);
	}

	/**
	 * Parses the named asset as DOM and returns its root element. A SAX, parser configuration or
	 * IO failure prints a stack trace and returns null. The finally block closes the stream
	 * whether or not parsing worked, and an IOException from closing is caught by the outer
	 * handler.
	 */
	private Element getXmlDocumentFromStream(AssetManager mAssetManager, String xmlDoc) 
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		
		try
		{
			InputStream iS = mAssetManager.open(xmlDoc);
			try
			{
				db = dbf.newDocumentBuilder();
				try
				{
					Document dom = db.parse(iS);
					return(dom.getDocumentElement());
				}
				catch (SAXException e) {e.printStackTrace();} 
			}
			catch (ParserConfigurationException e) {e.printStackTrace();} 
			finally {iS.close();}
		} 
		catch (IOException e1) {e1.printStackTrace();}
		return(null);
	}
	/**
	 * Loads, for example, "<theme>/board/board_3_players.png". If the asset cannot be opened, it
	 * logs an error and boardBitmap keeps its previous value.
	 */
	private void initBoard(AssetManager mAssetManager,int numberOfPlayer)
	{
		InputStream is;
		try
		{
			is = mAssetManager.open(themeName+"/board/board_"+numberOfPlayer+"_player"+playerNameFinalS+".png");
			boardBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} 
		catch (IOException e) {Log.e("initBoard", "Could not load board");}
	}

	/**
	 * Reads the first Clock element. Boolean.valueOf gives true only for the text "true" in any
	 * case, so a missing visible attribute means false. The clock gets its own TextPaint built as
	 * a copy of the one returned by the font helper.
	 */
	private void initClock(AssetManager mAssetManager,Element eXml)
	{
		clock = new ThemeClock();
		
		Element eClock = ((Element)eXml.getElementsByTagName("Clock").item(0));
		clock.left = Integer.parseInt(eClock.getAttribute("left"));
		clock.top = Integer.parseInt(eClock.getAttribute("top"));
		clock.defaultText = eClock.getAttribute("defaultText");
		clock.visible = Boolean.valueOf(eClock.getAttribute("visible"));
		
		NodeList fontNode = eClock.getElementsByTagName("font");
		clock.textPaint = new TextPaint(getFontPaintFromNode(mAssetManager,fontNode));
	}
	
	private void initCloud(AssetManager mAssetManager)
	{
		cloudAnimation = new SpriteAnimation(mAssetManager,themeName,"cloud","png",false,false);
	}

	private void initCountDown(AssetManager mAssetManager)
	{
		countDownAnimation = new SpriteAnimation(mAssetManager,themeName,"countdown","png",false,false);
	}

	/**
	 * Every ThemePlayer holder is created first. Then the i-th Player element under the first
	 * Players element, in document order, fills player i. SpritePosition and fontFlyingScore are
	 * looked up among all descendants of that Player element.
	 */
	private void initPlayers(AssetManager mAssetManager,Element eXml)
	{
		for(int i=0;i<themePlayer.length;i++){themePlayer[i] = new ThemePlayer();}
		NodeList playersNode = eXml.getElementsByTagName("Players");
		NodeList playerNode = ((Element)playersNode.item(0)).getElementsByTagName("Player");
		for(int i=0;i<themePlayer.length;i++)
		{
			Element eXmlTmp = ((Element)playerNode.item(i));
			themePlayer[i].gameZone = new Rect(Integer.parseInt(eXmlTmp.getAttribute("gameZoneLeft")),
												Integer.parseInt(eXmlTmp.getAttribute("gameZoneTop")),
												Integer.parseInt(eXmlTmp.getAttribute("gameZoneRight")),
												Integer.parseInt(eXmlTmp.getAttribute("gameZoneBottom")));
			themePlayer[i].hitZoneOffset = Integer.parseInt(eXmlTmp.getAttribute("hitZoneOffset"));
			themePlayer[i].spriteAnimation = new SpriteAnimation(mAssetManager,themeName,eXmlTmp.getAttribute("animation"),eXmlTmp.getAttribute("extension"),Boolean.valueOf(eXmlTmp.getAttribute("flipX")),Boolean.valueOf(eXmlTmp.getAttribute("flipY")));
			
			NodeList positionNode = eXmlTmp.getElementsByTagName("SpritePosition");
			themePlayer[i].Position = new ArrayList<Point>();
			for(int j=0;j<positionNode.getLength();j++)
			{
				Element ePosition = ((Element)positionNode.item(j));
				themePlayer[i].Position.add(new Point(Integer.parseInt(ePosition.getAttribute("left")),Integer.parseInt(ePosition.getAttribute("top"))));
			}
			
			NodeList fontNode = eXmlTmp.getElementsByTagName("fontFlyingScore");
			themePlayer[i].flyingScoreTextPaint = getFontPaintFromNode(mAssetManager,fontNode);
		}
	}
	
	/**
	 * Each player's score box is built from that player's own left and top plus one width and
	 * height shared by all players. For example, left=10, top=20, width=100 and height=50 give
	 * Rect(10,20,110,70). The elements are looked up by 1-based names, so Player1Position goes to
	 * index 0.
	 */
	private void initScore(AssetManager mAssetManager,Element eXml)
	{
		score = new ThemeScore(numberOfPlayer);
		
		Element eScore = ((Element)eXml.getElementsByTagName("Score").item(0));
		int width = Integer.parseInt(eScore.getAttribute("width"));
		int height = Integer.parseInt(eScore.getAttribute("height"));
		score.defaultText = eScore.getAttribute("defaultText");
		
		for(int i=0;i<numberOfPlayer;i++)
		{
			Element ePlayer = ((Element)eScore.getElementsByTagName("Player"+(i+1)+"Position").item(0));
			score.position[i] = new Rect(Integer.parseInt(ePlayer.getAttribute("left")),
											Integer.parseInt(ePlayer.getAttribute("top")),
											Integer.parseInt(ePlayer.getAttribute("left"))+width,
											Integer.parseInt(ePlayer.getAttribute("top"))+height);
			score.flip[i] = Boolean.valueOf(ePlayer.getAttribute("flip"));
		}

		NodeList fontNode = eScore.getElementsByTagName("font");
		score.textPaint = getFontPaintFromNode(mAssetManager,fontNode);
	}

	/**
	 * Both arrays are sized before the loop. An IOException partway through stops the loop, which
	 * leaves the later entries null, and logs one error.
	 */
	private void initWinnerLooser(AssetManager mAssetManager,int numberOfPlayer)
	{
		InputStream is;
		try
		{
			winnerBitmap = new Bitmap[numberOfPlayer];
			looserBitmap = new Bitmap[numberOfPlayer];
			for(int i=0;i<numberOfPlayer;i++)
			{
				is = mAssetManager.open(themeName+"/icons/player_"+(i+1)+"_winner.png");
				winnerBitmap[i] = BitmapFactory.decodeStream(is);
				is.close();
				is = mAssetManager.open(themeName+"/icons/player_"+(i+1)+"_looser.png");
				looserBitmap[i] = BitmapFactory.decodeStream(is);
				is.close();
			}
		} 
		catch (IOException e) {Log.e("initWinnerLooser", "Could not load icon");}
	}

	/**
	 * Only the first element in the list is used. Color.parseColor reads the color text, and the
	 * typeface is loaded from "<theme>/font/<face>". The shadow attributes are read only when
	 * shadow is "true". Size is parsed as an int, so text such as "12.5" throws
	 * NumberFormatException.
	 */
	private TextPaint getFontPaintFromNode(AssetManager mAssetManager,NodeList fontNode)
	{
		TextPaint localTextPaint = new TextPaint();
		
		Element eFont = (Element)fontNode.item(0);
		localTextPaint.setColor(Color.parseColor(eFont.getAttribute("color")));
		
		localTextPaint.setTypeface(Typeface.createFromAsset(mAssetManager,themeName+"/font/"+eFont.getAttribute("face")));
		
		boolean shadow = Boolean.valueOf(eFont.getAttribute("shadow"));
		if(shadow){localTextPaint.setShadowLayer(	Float.parseFloat(eFont.getAttribute("shadowRadius")),
													Float.parseFloat(eFont.getAttribute("shadowX")),
													Float.parseFloat(eFont.getAttribute("shadowY")), 
													Color.parseColor(eFont.getAttribute("shadowColor")));}
		localTextPaint.setTextSize(Integer.parseInt(eFont.getAttribute("size")));
		localTextPaint.setStyle(Paint.Style.FILL);
		localTextPaint.setAntiAlias(Boolean.valueOf(eFont.getAttribute("antiAlias")));
		
		return(localTextPaint);
	}
	
	/**
	 * Score layout for each player. Both arrays are indexed from 0 by player and sized by the
	 * constructor argument.
	 */
	class ThemeScore
	{
		public Rect[] position;
		public TextPaint textPaint;
		public String defaultText;
		public boolean[] flip;
		
		public ThemeScore(int numberOfPlayer)
		{
			position = new Rect[numberOfPlayer];
			flip = new boolean[numberOfPlayer];
		}
	}
	
	/**
	 * Clock layout: top-left drawing position, paint, initial text and visibility.
	 */
	class ThemeClock
	{
		public int left;
		public int top;
		public TextPaint textPaint;
		public String defaultText;
		public boolean visible;
	}

	/**
	 * Per-player layout filled by initPlayers: the game zone rectangle, a hit offset, the sprite,
	 * an ordered list of sprite positions, and the paint for flying scores.
	 */
	class ThemePlayer
	{
		public ArrayList<Point> Position;
		public SpriteAnimation spriteAnimation;
		public TextPaint flyingScoreTextPaint;
		public Rect gameZone;
		public int hitZoneOffset;
		public String animation;
		public String extension;
		public boolean flipX;
		public boolean flipY;
	}
}
