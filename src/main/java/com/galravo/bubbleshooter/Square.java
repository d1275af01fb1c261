/*
 * A single board cell: its Type, an optional Gift, an ice level, sprites and per-cell flags used
 * during board processing. Static helpers map level-data numbers to Type and Gift and back, and
 * sort types into normal, special, monster and egg groups. updateTime drives an idle animation: a
 * random countdown sets isBuzz, which lasts animBuzzTime; isFire shares the same timer and is
 * checked first.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

public class Square {

	public enum Type{
		sqEmpty,
		Type1,
		Type2,
		Type3,
		Type4,
		Type5,
		Type6,
		Type1Special,
		Type2Special,
		Type3Special,
		Type4Special,
		Type5Special,
		Type6Special,
		Transparent,
		Coin,
		locker1,
		locker2,
		locker3,
		Color,
		Boom,
		Hole,
		monster1,
		Egg,
		Egg1,
		Egg2,
		monster2,
		monster3,
		
	}
	
	public enum Gift{
		None,
		Time,
		ThunderH,
		Thunder,
		Boom
	}
	
	public Gift gift;

	private Type _type;
	
	/**
	 * Ice level, set to 0, 1 or 2 by assignUpperType and reset to 0 by setType.
	 */
	public int nIceLevel;
	
	public ImageSprite spGift;
	public ImageSprite spGiftBg;
	
	public ImageSprite spSprite;
	
	public int remainBlood;
	
	
	public boolean isProccess;
	
	public boolean isDelUpper;
	
	public boolean isCheckedFall;
	
	public boolean isFire;
	
	public boolean isBuzz;
	
	public double animTime=0;
	/**
	 * Duration in seconds of one buzz or fire animation, measured with animTime.
	 */
	public double animBuzzTime=0.7f;
	
	public float dx=0;
	public float dy=0;
	
	/**
	 * Seconds left until the next idle buzz; updateTime counts it down only while neither fire nor
	 * buzz is running.
	 */
	private double animRandomTime;
	
	public Square(Type type){
		_type=type;
		gift=Gift.None;
		nIceLevel=0;
		spGift=null;
		spGiftBg=null;
		spSprite=null;
		isProccess=false;
		isDelUpper=false;
		isBuzz=false;
		isFire=false;
		animTime=0;
		// The first wait is drawn from 7 to 35 s, so cells do not all start buzzing together.
		animRandomTime=MathUtils.random(7f, 35f);
	}
	
	/**
	 * Copies only the type and ice level; the other fields keep Java defaults, e.g. animRandomTime
	 * starts at 0 and gift at null.
	 */
	public Square(Square sq){
		_type=sq._type;
		nIceLevel=sq.nIceLevel;
		isProccess=false;
	}
	
	public Type getType(){
		return _type;
	}

	/**
	 * Changing the type clears ice and stops buzz or fire, but leaves the gift, sprites and
	 * animTime as they were.
	 */
	public void setType(Type type){
		_type=type;
		nIceLevel=0;
		isBuzz=false;
		isFire=false;
	}
	public void setGift(Gift g){
		gift=g;		
	}
	/**
	 * Compares types only, so two cells of one colour match whatever their ice or gift.
	 */
	public boolean equals(Square sq){
		return sq._type.equals(_type);
	}
	public boolean equals(Type type){
		return (type==_type);
	}
	
	private static List<Type> _lstNormalType=Arrays.asList(Type.Type1,
			 Type.Type2,   Type.Type3,    Type.Type4,     Type.Type5,    Type.Type6 );				
	private static List<Type> _lstMonsterType=Arrays.asList(Type.monster1,
			     Type.monster2,  Type.monster3       				  );	
	private static List<Type> _lstSpecialType=Arrays.asList(Type.Type1Special,   Type.Type2Special,   Type.Type3Special,    Type.Type4Special,     Type.Type5Special,    Type.Type6Special        				  );	
	private static List<Type> _lstEggType=Arrays.asList(Type.Egg,   Type.Egg1,     Type.Egg2        				  );	
	
	/**
	 * Level-data codes: 1-6 are normal colours, 7-12 their special versions, 13-15 lockers, 16, 22
	 * and 23 monsters, 21, 24 and 25 eggs; 17 and any unknown code give sqEmpty.
	 */
	public static Type numToType(int num){
		Type type;
		switch (num) {
		case 1:
			type=Type.Type1;
			break;
		case 2:
			type=Type.Type2;
			break;
		case 3:
			type=Type.Type3;
			break;
		case 4:
			type=Type.Type4;
			break;
		case 5:
			type=Type.Type5;
			break;
		case 6:
			type=Type.Type6;
			break;
		case 7:
			type=Type.Type1Special;
			break;
		case 8:
			type=Type.Type2Special;
			break;
		case 9:
			type=Type.Type3Special;
			break;
		case 10:
			type=Type.Type4Special;
			break;	
		case 11:
			type=Type.Type5Special;
			break;
		case 12:
			type=Type.Type6Special;
			break;				
		case 13:
			type=Type.locker1;
			break;
		case 14:
			type=Type.locker2;
			break;
		case 15:
			type=Type.locker3;
			break;	
		case 16:
			type=Type.monster1;
			break;
		case 17:
			type=Type.sqEmpty;
			break;
		case 18:
			type=Type.Hole;
			break;	
		case 19:
			type=Type.Transparent;
			break;
		case 20:
			type=Type.Coin;
			break;	
		case 21:
			type=Type.Egg;
			break;
		case 22:
			type=Type.monster2; 
			break;
		case 23:
			type=Type.monster3;
			break;
		case 24:
			type=Type.Egg1;
			break;
		case 25:
			type=Type.Egg2;
			break;	
		default:
			type=Type.sqEmpty;
			break;
		}	
		return type;
	}
	/**
	 * Codes 1, 2 and 3 give Time, Thunder and ThunderH; any other code, Boom included, gives None.
	 */
	public static Gift numToGift(int num){
		Gift g;
		switch (num) {
		case 1:
			g=Gift.Time;
			break;
		case 2:
			g=Gift.Thunder;
			break;
		case 3:
			g=Gift.ThunderH;
			break;			
		default:
			g=Gift.None;
			break;
		}		
		return g;
	}
	/**
	 * The code carries the ice level as num mod 3, and codes 3-5 also add a ThunderH gift, e.g. 4
	 * gives ice 1 plus ThunderH; codes 0-2 leave any existing gift, and other codes change
	 * nothing.
	 */
	public void assignUpperType(int num){
		switch (num) {
		case 0:
			nIceLevel=0;
			break;
		case 1:
			nIceLevel=1;
			break;
		case 2:
			nIceLevel=2;
			break;		
		case 3:
			nIceLevel=0;
			gift=Gift.ThunderH;
			break;
		case 4:
			nIceLevel=1;
			gift=Gift.ThunderH;
			break;
		case 5:
			nIceLevel=2;
			gift=Gift.ThunderH;
			break;								
		default:
			break;
		}
	}
	/**
	 * Reverses numToType for the twelve coloured types only; every other type returns 0.
	 */
	public static int typeToNumber(Type type){
		int pos;
		switch (type) {
		case Type1:
			pos=1;
			break;
		case Type2:
			pos=2;
			break;
		case Type3:
			pos=3;
			break;
		case Type4:
			pos=4;
			break;
		case Type5:
			pos=5;
			break;
		case Type6:
			pos=6;
			break;
		case Type1Special:
			pos=7;
			break;
		case Type2Special:
			pos=8;
			break;
		case Type3Special:
			pos=9;
			break;
		case Type4Special:
			pos=10;
			break;	
		case Type5Special:
			pos=11;
			break;
		case Type6Special:
			pos=12;
			break;				
		default:
			pos=0;
			break;
		}
		return pos;
	}
	public boolean isEmpty(){
		return _type==Type.sqEmpty;
	}
	public String getStringType(){
		return Square.getStringType(_type);
	}
	/**
	 * Uses the entry from Board.htType when contains(type) reports it, and otherwise falls back to
	 * the enum name.
	 */
	public static String getStringType(Type type){
		if(Board.htType.contains(type))
			return Board.htType.get(type).toString();
		else
			return type.toString();
	}
	
	public static boolean isNormalCell(Type type){
		return _lstNormalType.contains(type);
	}
	public static boolean isSepcialCell(Type type){
		return _lstSpecialType.contains(type);
	}
	public boolean isMonsterType(){
		return _lstMonsterType.contains(_type);
	}
	public static boolean isMonsterType(Type type){
		return _lstMonsterType.contains(type);
	}
	public boolean isEggType(){
		return _lstEggType.contains(_type);
	}
	public static boolean isEggType(Type type){
		return _lstEggType.contains(type);
	}
	
	
	/**
	 * Once fire or buzz has run for 0.7 s (about 44 frames at 0.016 s each), its flag clears, the
	 * timer resets and a new wait of 7 to 30 s is drawn.
	 */
	public void updateTime(double dTime){
		if(isFire){
			animTime+=dTime;
			if(animTime>=animBuzzTime){
				isFire=false;
				animTime=0;
				animRandomTime=MathUtils.random(7f, 30f);
			}
		}
		else if(isBuzz){
			animTime+=dTime;
			if(animTime>=animBuzzTime){
				isBuzz=false;
				animTime=0;
				animRandomTime=MathUtils.random(7f, 30f);
			}
		}
		else{
			// When the wait runs out, buzz starts with animTime already at 0, so it lasts a full
			// animBuzzTime.
			animRandomTime-=dTime;
			if(animRandomTime<=0f)
				isBuzz=true;
		}
	}
}
