/*
 * Loads one level's settings from XML into public fields. Text returned by game.readUpdateLevel is
 * parsed when it is non-empty; otherwise, or when parsing that text throws, the bundled
 * levels/Level<n>.xml is read instead. Load then fills the move count, grid size, Star1–Star3
 * values and a grid of comma-split strings, resets the per-load help state, and gives certain
 * level numbers tutorial lines with a Coord. loadListLevel separately reads levels/ListLevel.xml
 * into LevelItem entries. The constructor leaves matrix and the counts unset, so Load must run
 * before they are read.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LevelInfo {
	/**
	 * The two lists are created once here, and Load clears them instead of reallocating, so one
	 * LevelInfo can be reused for successive levels.
	 */
	public LevelInfo()
	{
		lstInstruction=new ArrayList<ArrayList<String>>();
		lstPos=new ArrayList<Coord>();
		remainMove=0;
	}
	public int			nRow; 
	public int			nCol;
	public int			nType;
	public int			nMove;
	public int			remainMove;
	public int			nStar1;
	public int			nStar2;
	public int			nStar3;
	public int			level;
	public String[][]	matrix;
	public boolean		bDisplayHelp;
	public ArrayList<ArrayList<String>> lstInstruction;
	public int			nHelpIndex;
	/**
	 * lstPos gets exactly one Coord in the same branch that adds each lstInstruction entry, so
	 * index i of both lists describes the same help message.
	 */
	public ArrayList<Coord>	lstPos;public boolean	bDirection;
	public float fFontRatio;
	public boolean	isShowWaitBubble;
	public Button btnShow;
	/**
	 * Only IOException is caught and printed; other exceptions, such as a NumberFormatException
	 * from Integer.parseInt, propagate to the caller.
	 */
	public void Load(PikachuApp game,int _level)
	{
		try {
			XmlReader xml=new XmlReader();
			XmlReader.Element xml_element;
			String content=game.readUpdateLevel(_level);
			// An empty string from readUpdateLevel means there is no updated copy, so the bundled
			// file is used.
			if(content.equals(""))
			{
				FileHandle stream=Gdx.files.internal("levels/Level"+_level+".xml");
				xml_element = xml.parse(stream);
			}
			else
			{
				//Read from content;
				try {
				// If the updated copy does not parse, the bundled file is read instead of failing
				// the load.
				xml_element = xml.parse(content);
				} catch (Exception e) {
					FileHandle stream=Gdx.files.internal("levels/Level"+_level+".xml");
					xml_element = xml.parse(stream);
				}
			}
			XmlReader.Element ele=xml_element.getChildByName("Level");
			level=Integer.parseInt(ele.getText());
			nMove=Integer.parseInt(xml_element.getChildByName("Move").getText());
			nRow=Integer.parseInt(xml_element.getChildByName("Row").getText());
			nCol=Integer.parseInt(xml_element.getChildByName("Col").getText());
			nStar1=Integer.parseInt(xml_element.getChildByName("Star1").getText());
			nStar2=Integer.parseInt(xml_element.getChildByName("Star2").getText());
			nStar3=Integer.parseInt(xml_element.getChildByName("Star3").getText());
			// nType is always 6, whatever the XML holds.
			nType=6;
			matrix=new String[nRow][nCol];
			// Row i is read from the child "Row"+i, while "Row" itself holds the count; for
			// example nRow=3 reads Row0, Row1 and Row2.
			for(int i=0;i<nRow;i++)
			{
				XmlReader.Element rowElement=xml_element.getChildByName("Row"+i);
				// A limit of -1 keeps trailing empty cells, so "1,2,," gives four strings. The
				// array replaces the row allocated above, so its length follows the text rather
				// than nCol.
				matrix[i]=rowElement.getText().split(",",-1);
			}
			
			// These are reset before the level-specific branches so that help text, font ratio and
			// button from a previously loaded level do not carry over.
			nHelpIndex=0;
			bDisplayHelp=false;
			bDirection=true;
			fFontRatio=1.0f;
			isShowWaitBubble=false;
			lstInstruction.clear();
			lstPos.clear();
			btnShow=null;
			// Only the levels listed below get help; every other level keeps bDisplayHelp false
			// and both lists empty.
			if(level==1)
			{
				bDisplayHelp=true;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Shoot the color Bubbles,");
				instr.add("Dragon Egg to pop them.");
				lstInstruction.add(instr);
				lstPos.add(new Coord(4,0));
			}
			else if(level==2)
			{
				bDisplayHelp=true;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Tab the dragon");instr.add("to swap bubbles.");
				lstInstruction.add(instr);
				// Unlike the other help entries, level 2 is given (-1,-1) instead of a
				// non-negative position.
				lstPos.add(new Coord(-1,-1));
			}
			else if(level==3)
			{
				bDisplayHelp=true;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Shoot this coin to collect it");instr.add("for buying boosters.");
				lstInstruction.add(instr);
				lstPos.add(new Coord(4,2));
			}
			else if(level==4)
			{
				bDisplayHelp=true;
				// Levels that do not set fFontRatio keep the 1.0 from the reset above.
				fFontRatio=0.725f;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Can't use bubble to destroy the rock!");instr.add("Use Boom can help!");
				lstInstruction.add(instr);
				lstPos.add(new Coord(6,4));
			}
			else if(level==14)
			{
				bDisplayHelp=true;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Hole Bubble is dangerous.");instr.add("It will absorb your bubbles.");
				instr.add("Use Boom can help!");
				lstInstruction.add(instr);
				lstPos.add(new Coord(4,7));
			}
			else if(level==20)
			{
				bDisplayHelp=true;
				fFontRatio=0.825f;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Dont set bubbles around monsters");instr.add("It will descrease your move.");
				instr.add("Use Boom can help!");
				lstInstruction.add(instr);
				lstPos.add(new Coord(4,10));
			}
			else if(level==26)
			{
				bDisplayHelp=true;
				fFontRatio=0.9f;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("Shoot the Thunder Bubble");instr.add("directly to destroy the rocks.");
				lstInstruction.add(instr);
				lstPos.add(new Coord(8,12));
			}
			else if(level==42)
			{
				bDisplayHelp=true;
				fFontRatio=1.0f;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("The Boom can not destroy");instr.add("the Metal Bubble.");
				lstInstruction.add(instr);
				lstPos.add(new Coord(4,11));
			}
			else if(level==62)
			{
				bDisplayHelp=true;
				fFontRatio=1.0f;
				ArrayList<String> instr=new ArrayList<String>();
				instr.add("The Boom can not destroy");instr.add("the Monster Bubble.");
				lstInstruction.add(instr);
				lstPos.add(new Coord(4,18));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * LevelItem is an inner, non-static class, so each instance needs an enclosing LevelInfo;
	 * loadListLevel creates them from this.
	 */
	public class LevelItem
	{
		public LevelItem()
		{
			
		}
		public LevelItem(int _level, Coord _pos)
		{
			level=_level;
			pos=_pos;
		}
		public int level;
		public Coord pos;
	}
	/**
	 * Each Level child's Value attribute gives the level number. On an IOException the items
	 * collected so far are returned, which may be an empty list.
	 */
	public List<LevelItem> loadListLevel()
	{
		List<LevelItem> listItem=new ArrayList<LevelItem>();
		try {
			XmlReader xml=new XmlReader();
			FileHandle	stream=Gdx.files.internal("levels/ListLevel.xml");
			XmlReader.Element xml_element = xml.parse(stream);
			com.badlogic.gdx.utils.Array<XmlReader.Element> lstEle=xml_element.getChildrenByName("Level");
			for (XmlReader.Element  ele:lstEle) {
				LevelItem item=new LevelItem();
				item.level=Integer.parseInt(ele.getAttribute("Value"));
				// An empty Y attribute gives position (0,0); otherwise both X and Y are parsed, so
				// X must be numeric whenever Y is non-empty.
				if(!ele.getAttribute("Y").equals(""))
					item.pos=new Coord(Integer.parseInt(ele.getAttribute("X")),Integer.parseInt(ele.getAttribute("Y")));
				else
					item.pos=new Coord(0, 0);
				listItem.add(item);
		     }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listItem;
	}
}
