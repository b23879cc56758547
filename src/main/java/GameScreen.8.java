import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class  GameScreen extends BaseScreen{
	private static String title;
	private static int itemCount;
	private static int[] bounds = new int[6];
	static boolean inTransition;
	public static int expMultiplier = 1;
	private static byte[] itemActions = new byte[8];
	private static String[] actionNames = new String[8];
	static int pageIndex;
	private static int menuType;
	private static int lastAction,
    category,
    cursorY;
    private int menuState;
    
    private static EquipmentCell font;
	private static String description;
	private static String[]actionLabels= {"\u8d2d\u4e70","\u5356\u51fa","\u4f7f\u7528","\u6280\u80fd","\u53d6\u6d88","\u653b\u51fb","\u9003\u8dd1","\u9632\u5fa1"};
    // pairs of (label index, action id) for each menu type
    private static short[][] actionTable={

        {0,4,4,0},
        {1,5,4,0},
        {5,6,3,7,2,8,0,12,6,10,7,9,0,11}
    };
	static int MODE_NEW =0;
    static int MODE_LOAD =1;
    private static boolean hintShown=true;
    
	/**
	 * Builds the status text for the selected item into description. With nothing selected (index
	 * -1) the text is empty. Column 0 of the dialog cell is an offset into GameData.itemData.
	 * Fields are read relative to it: +6 is the type, +7 the cost or price, and +11 and +12 select
	 * the effect for skill types.
	 */
	private static void buildItemDescription(Dialog itemList,int direction){
       int idx;
       if((idx=itemList.getSelectedIndex())==-1)
       {
           description="";
           return ;
       }
       int base=itemList.getCell(idx, 0);
       int type=GameData.itemData[base+6];
       int effect;
       String tempDesc="";
       // Types -2 and -1 follow the same structure and differ only in the strings they append. A
       // change to one branch normally needs the same change in the other.
       switch (type)
       {
           case -2:
           
           tempDesc = new StringBuffer().append("\u8017\u771f\u6c14:").append(GameData.itemData[base+7]).toString();    
           effect=GameData.itemData[base+11];
           if(effect!=0){
               if(effect==1){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5168\u4f53\u589e\u5f3a\u653b\u51fb2\u56de\u5408").toString();  
               }else if(effect==2){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5168\u4f53\u589e\u5f3a\u9632\u5fa12\u56de\u5408").toString();
               }else if(effect==3){
                   switch (GameData.itemData[base+12])
                   {
                       case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u738715%)").toString();         
                       
                       break;
                       case 2:
                       
                        // A positive itemData[base] is shown as healing. Zero or a negative value
                        // is shown as damage, negated so the text shows a positive number, e.g.
                        // -30 shows as 30.
                        if(GameData.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5168\u4f53\u52a0\u8840").append(GameData.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5168\u4f53\u4f24\u5bb3").append(-GameData.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
                   }
                 
               }else if(effect==4){
                switch (GameData.itemData[base+12])
                   {
                   case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u738715%)").toString();        
                       
                       break;
                       case 2:
                       
                        if(GameData.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5168\u4f53\u52a0\u8840").append(GameData.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5168\u4f53\u4f24\u5bb3").append(-GameData.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5168\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
               }    
               }
               
              
           }else{
                 
                if(GameData.itemData[base]>0)
                {
                 tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5168\u4f53\u52a0\u8840").append(GameData.itemData[base]).append("%").toString();   
                }else{
                    tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5168\u4f53\u4f24\u5bb3").append(-GameData.itemData[base]).append("%").toString();   
                           
                }
               
               
           }
           
           
           break;
           case -1:
           tempDesc = new StringBuffer().append("\u8017\u771f\u6c14:").append(GameData.itemData[base+7]).toString();    
           effect=GameData.itemData[base+11];
           if(effect!=0){
               if(effect==1){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5355\u4f53\u589e\u5f3a\u653b\u51fb2\u56de\u5408").toString();  
               }else if(effect==2){
                   tempDesc=new StringBuffer().append(tempDesc).append(" \u5df1\u65b9\u5355\u4f53\u589e\u5f3a\u9632\u5fa12\u56de\u5408").toString();
               }else if(effect==3){
                   switch (GameData.itemData[base+12])
                   {
                       case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u738715%)").toString();         
                       
                       break;
                       case 2:
                       
                        if(GameData.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5355\u4f53\u52a0\u8840").append(GameData.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5355\u4f53\u4f24\u5bb3").append(-GameData.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u4e2d\u6bd23\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
                   }
                 
               }else if(effect==4){
                switch (GameData.itemData[base+12])
                   {
                   case 1:
                       tempDesc = new StringBuffer().append(tempDesc).append(" \u4e13\u95e8\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u738715%)").toString();        
                       
                       break;
                       case 2:
                       
                        if(GameData.itemData[base]>0)
                        {
                         tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5355\u4f53\u52a0\u8840").append(GameData.itemData[base]).append("%").toString();   
                        }else{
                            tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5355\u4f53\u4f24\u5bb3").append(-GameData.itemData[base]).append("%").toString();   
                                   
                        }
                        tempDesc = new StringBuffer().append(tempDesc).append(" \u9644\u52a0\u6280\u80fd,\u4f7f\u5bf9\u65b9\u5355\u4f53\u660f\u77612\u56de\u5408(\u6210\u529f\u73875%)").toString();
                       
                        break;  
                   default:
                       break;
               }    
               }
               
              
           }else{
                 
                if(GameData.itemData[base]>0)
                {
                 tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5df1\u65b9\u5355\u4f53\u52a0\u8840").append(GameData.itemData[base]).append("%").toString();   
                }else{
                    tempDesc = new StringBuffer().append(tempDesc).append(" \u4f7f\u5bf9\u65b9\u5355\u4f53\u4f24\u5bb3").append(-GameData.itemData[base]).append("%").toString();   
                           
                }
               
               
           }
           break;
       case 0://\u6b66\u5668
     
           // When direction is 1 the sell price is shown, which is half the listed price rounded
           // down by the shift. For example, a price of 151 shows as 75.
           if(direction==1){
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(GameData.itemData[base+7]>>1).toString();
           }else{
        	   tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(GameData.itemData[base+7]).toString();
           }
           //\u66b4\u51fb\u7387 \u653b\u51fb \u66b4\u51fb,\u6240\u9700\u7b49\u7ea7
           
           tempDesc=new StringBuffer().append(tempDesc).append(" \u66b4\u51fb\u7387:+").append(GameData.itemData[base+10]).append(" \u66b4\u51fb:+").append(GameData.itemData[base+11]).append(" \u653b\u51fb:+").append(GameData.itemData[base+2]).toString();
           tempDesc=new StringBuffer().append(tempDesc).append(",\u6240\u9700\u7b49\u7ea7:").append(GameData.itemData[base+12]).toString();
               
           break;
       case 1:
       case 3 :
       //\u9632\u5177 
           if(direction==1){
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(GameData.itemData[base+7]>>1).toString();
           }else{
        	   tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(GameData.itemData[base+7]).toString();
           }
            
           tempDesc=new StringBuffer().append(tempDesc).append(" \u9632\u5fa1:+").append(GameData.itemData[base+3]).toString();
           tempDesc=new StringBuffer().append(tempDesc).append(",\u6240\u9700\u7b49\u7ea7:").append(GameData.itemData[base+12]).toString();
            
           break;  
       case 2:
       case 4:
           if(direction==1){
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(GameData.itemData[base+7]>>1).toString();
           }else{
        	   tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(GameData.itemData[base+7]).toString();
           }
            
           //\u66b4\u51fb\u7387 \u653b\u51fb \u66b4\u51fb \u9632\u5fa1,\u6240\u9700\u7b49\u7ea7
           
           tempDesc=new StringBuffer().append(tempDesc).append(" \u66b4\u51fb\u7387:+").append(GameData.itemData[base+10]).append(" \u66b4\u51fb:+").append(GameData.itemData[base+11]).append(" \u653b\u51fb:+").append(GameData.itemData[base+2]).toString();
             tempDesc=new StringBuffer().append(tempDesc).append(" \u9632\u5fa1:+").append(GameData.itemData[base+3]).toString();
             tempDesc=new StringBuffer().append(tempDesc).append(",\u6240\u9700\u7b49\u7ea7:").append(GameData.itemData[base+12]).toString();
           
           
           
           break;  
       case 5://\u836f\u54c1
       	if(direction==1){
               // Items of type 5 sell for a tenth of their price by integer division, so a price
               // of 150 sells for 15 and a price below 10 sells for 0.
               tempDesc = new StringBuffer().append("\u5356\u4ef7:").append(GameData.itemData[base+7]/10).toString();
           }else{
           tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(GameData.itemData[base+7]).toString();
           }
       
       effect=GameData.itemData[base+10];
       // A non-zero effect shows only the status text. The restore amounts at base and base+1 are
       // listed only when there is no effect, and each appears only if it is positive.
       if(effect!=0){
           if(effect==1){
               //\u6b7b\u4ea1
               tempDesc=new StringBuffer().append(tempDesc).append(" \u89e3\u9664\u4eba\u7269\u6b7b\u4ea1\u72b6\u6001").toString();
           }else if(effect==2){
               //\u4e2d\u6bd2
               tempDesc=new StringBuffer().append(tempDesc).append(" \u89e3\u9664\u4eba\u7269\u4e2d\u6bd2\u72b6\u6001").toString();
           }else if(effect==3){
               //\u660f\u7761
               tempDesc=new StringBuffer().append(tempDesc).append(" \u89e3\u9664\u4eba\u7269\u660f\u7761\u72b6\u6001").toString();
           }
        }   else{
            
            if(GameData.itemData[base]>0)
            {
             tempDesc =new StringBuffer().append(tempDesc).append(" \u6062\u590d\u8840\u6c14").append(GameData.itemData[base]).append("%").toString();
               
            }
            if(GameData.itemData[base+1]>0)
            {
               tempDesc = new StringBuffer().append(tempDesc).append(" \u6062\u590d\u771f\u6c14").append(GameData.itemData[base+1]).append("%").toString();
               
            }
            
            
        }
            
       
       break;  
       case 6: 
       tempDesc = new StringBuffer().append("\u4ef7\u683c:").append(GameData.itemData[base+7]).toString();
       
       break;
       default:
       break;
               
       }
       
       // Only types 0 to 2 get the extra text entry from offset +5, and only when that field is
       // not -1. Any other value must be a valid index into texts.
       if(type==0||type==1||type==2){
           
           if(GameData.itemData[base+5]==-1){
                   
                    description = tempDesc;
                   
                
           }else{
                
               description = new StringBuffer().append(tempDesc).append(" ").append(texts[GameData.itemData[base+5]]).toString();
               
               
           }
       }else{
        description=tempDesc;
       }
       
   }
	
    
    /**
     * Splits text into lines by measured character width, not at word boundaries. A null or empty
     * string gives an empty array, so callers draw nothing. For example, with a limit of 20 and
     * every character 8 wide, "abcdef" grows 8, 16, 24; at 24 a new line starts at index 2, and
     * the same happens at index 4, giving "ab", "cd", "ef".
     */
    private static String[] wrapText(String text, int maxWidth, Font textFont) {
        if ((text == null) || text.equals("")) {
            return new String[0];
        } else {

            int widthLimit = maxWidth;
            int currentWidth = 0;
            int lineCount = 1;
            int length = text.length();
            for (int i = 0; i < length; i++) {
                currentWidth += textFont.charWidth(text.charAt(i));
                // The character that overflows starts the next line, so its width becomes the new
                // running width. This keeps the second pass below in step with this count.
                if (currentWidth > widthLimit) {
                    lineCount++;
                    currentWidth = textFont.charWidth(text.charAt(i));
                }
            }
            // lineStarts[0] stays 0 from array initialisation, so the first line always begins at
            // the start of the text.
            int[] lineStarts = null;
           
            if (lineCount == 1) {
                String[] lines;
                lines = new String[1];
                lines[0] = text;
                return lines;
            }
            else {
            	String[] lines;
                lines = new String[lineCount];
                lineStarts = new int[lineCount];
                int currentLine = 0;
                currentWidth = 0;

                // This second pass must repeat the first pass's width test exactly. If the two
                // tests differ, currentLine can run past lineCount or leave start indexes unset.
                for (int i = 0; i < length; i++) {
                    currentWidth += textFont.charWidth(text.charAt(i));
                    if (currentWidth > widthLimit) {
                        currentLine++;
                        lineStarts[currentLine] = i;

                        currentWidth = textFont.charWidth(text.charAt(i));
                    }
                }
                for (int i = 0; i < lineCount - 1; i++) {

                    lines[i] = text.substring(lineStarts[i], lineStarts[i + 1]);
                }

                // The last line has no following start index, so it takes the rest of the string.
                lines[lineCount - 1] = text.substring(lineStarts[lineCount - 1]);
                return lines;
            }
          
        }
    }
    
    /**
     * Each wrapped line is drawn at x 10, starting 111 pixels above the bottom of the screen and
     * one font height apart. The wrap width leaves a 10-pixel margin on each side.
     */
    private static void drawDescription(Graphics g){
    	
    	ScreenUtil.setClipArea(g);
    	
    	String[]s=wrapText(description,ScreenUtil.screenWidth-20,ScreenUtil.font);
    	for(int i=0;i<s.length;i++)
    	{
    		
    		g.drawString(s[i],10, ScreenUtil.screenHeight-100-11+i*ScreenUtil.font.getHeight(), 20);
    	}
    	
    }
    
    /**
     * Fills the menu from one row of actionTable. Even positions hold an index into actionLabels,
     * and odd positions hold the action id stored in itemActions. A row with 14 entries gives 7
     * actions. Rows must stay even in length and hold at most 16 entries, because the target
     * arrays have 8 slots.
     */
    private static void openActionMenu(int idx, int a, int b){
       
       category =a;
       
       int i;
       for ( i = 0; i < actionTable[idx].length; i += 2) {
    	   actionNames[i >> 1]=actionLabels[actionTable[idx][i]];
           itemActions[i >> 1] = (byte) actionTable[idx][i + 1];
           
       }
       
           // When the loop ends, i equals the row length, so i >> 1 is the number of actions. A
           // negative b means the menu has no title.
           showMenu(i >> 1, b >= 0 ? texts[b] : null, 0, idx);
       
   }
    /**
     * bounds holds x, y, width and height at 0 to 3, and 4 and 5 are reset to 0. The height allows
     * one row per item plus one for a title, plus 10. For example, 3 items with a title and a row
     * height of 20 give 90, so y is centerY minus 45. A single item is measured with the screen
     * font height instead of font.rowHeight.
     */
    private static void showMenu(int itemcount, String title_txt, int width, int type){
       ScreenUtil.clearKeys();
       menuType = type;
       title = title_txt;
       itemCount = itemcount;
       if(itemcount==1){
           bounds[3]= ((itemCount)+(title_txt!=null?1:0))*ScreenUtil.font.getHeight() + 10; 
       }else{
           bounds[3]= ((itemCount)+(title_txt!=null?1:0))*font.rowHeight + 10; 
       }
       
       // A negative width means the full screen width. Any other value, including 0, gives a fixed
       // width of 160. The width argument is also kept as pageIndex.
       bounds[2] = width<0?ScreenUtil.screenWidth:160;
       bounds[0] = ScreenUtil.centerX - (bounds[2] >> 1);
           
        bounds[1] = ScreenUtil.centerY - (bounds[3] >> 1);
        bounds[4] = 0;
        bounds[5] = 0;
       inTransition = true;
       pageIndex = width;
       // Clears the last chosen action and any pending controller action, so a key press from the
       // previous screen is not applied to the new menu.
       lastAction=-1;
       Controller.actionPending=false;
   }
   
    /**
     * Builds the lines of the reward popup for one reward kind and opens it as menu type -2. Types
     * 1 and 2 change money or inventory here, so calling them twice grants the reward twice. Each
     * kind writes into actionNames, which has 8 slots.
     */
    private static void showReward(int p_id, int nType) {
       int count=0;
       switch(nType){
           case 0:
           {
           Hero hero=Hero.party[0][p_id];
           title=texts[hero.getAttr(8)];
          
           // The experience reward is split evenly over the party by integer division, and the
           // remainder is dropped. For example, 100 shared by 3 gives 33 each.
           int myexp=Hero.battleRewards[0] / Hero.partySize[0];
           if(hero.stats[0] > Hero.levelCap) {
               myexp=0;
           } else if(hero.stats[0] == Hero.levelCap && Hero.capUnlocked) {
               myexp=0;
           }
           
           // A hero at or above the cap whose experience would pass the cap threshold, while the
           // cap is still locked, gains nothing. Only the notice line is added. State 18 is
           // entered only the first time, because hintShown is never set back to true here.
           if((hero.stats[0]>= Hero.levelCap && hero.stats[1] + myexp*expMultiplier > GameData.levelExp[Hero.levelCap] && !Hero.capUnlocked) || (hero.stats[0] > Hero.levelCap && !Hero.capUnlocked)) {
               
               if(hintShown)
               {
                   hintShown=false;
                   
                   setState(18);
                   
               }
               actionNames[count++] = "\u8fbe\u7b49\u7ea7\u4e0a\u9650,\u53f3\u8f6f\u952e\u5546\u57ce\u89e3\u9664";
               
               break;  
           }
           actionNames[count++] ="\u83b7\u5f97\u7ecf\u9a8c" +((expMultiplier==2) ?new StringBuffer().append(myexp).append("*").append(expMultiplier).toString():new StringBuffer().append(myexp).append("").toString())+"\u70b9";
           int lev=hero.stats[0];
           // The previous potential is saved before experience is added, so reward kind 3 can
           // report the difference later.
           hero.prevPotential = hero.potential;
           int newLev;
           // addExp receives the multiplied amount, while the text above shows the base amount and
           // the factor separately when the multiplier is 2.
           if((newLev=hero.addExp(myexp*expMultiplier))>0){
               
               actionNames[count++] = new StringBuffer().append("\u5347\u7ea7\u5230").append(newLev).append("\u7ea7").toString();
          
               int[] skills = hero.getLearnedSkills(lev, newLev);
               if(skills!=null&&skills.length!=0)
               {
               // The skill list is ended by the first zero. Every learned skill takes one more
               // slot in actionNames.
               for(int i=0,len=skills.length;i<len;i++)
               {
                   if(skills[i] != 0) {
                       actionNames[count++] = new StringBuffer().append("\u5b66\u4f1a\u6280\u80fd:r").append(getName(skills[i]*13)).append("g").toString();
                   }else{
                       break;
                   }  
               }
               }
               
           }
           
           break;
           }
           case 1:
           
           title=null;
           actionNames[count++] = new StringBuffer().append("\u83b7\u5f97\u91d1\u94b1").append(Hero.battleRewards[1]).append("").append("\u4e24").toString();
           
           Hero.money += Hero.battleRewards[1];
           
           break;
           
           case 2:
           
           title=null;
           // Here p_id is an offset into battleRewards pointing at an item id, and the quantity is
           // in the next slot.
           actionNames[count++] = new StringBuffer().append("\u83b7\u5f97:").append(getName(Hero.battleRewards[p_id]*13)).append("x").append(Hero.battleRewards[p_id+1]).toString();
           
           Hero.addItem(Hero.battleRewards[p_id],Hero.battleRewards[p_id+1]);
           break;
           case 3:
          
           title=null;
           
           int len = Hero.partySize[0];
           // Lists only members whose potential rose since prevPotential was saved in kind 0. The
           // final hint line is always added.
           for(int i = 0; i < len; ++i) {
               int gained=0;
               if((gained=(Hero.getMember(0, i).potential-Hero.getMember(0, i).prevPotential))>0)
               {
            	   actionNames[count++]="r"+texts[Hero.getMember(0, i).getAttr(8)]+"g\u83b7\u5f97"+gained+"\u70b9\u6f5c\u80fd";
               }
           }
           
           actionNames[count++]="\u6309r1\u952eg\u53ef\u4fee\u70bc\u5185\u529f";
           
           break;
           default:
           break;
       }
       
       showMenu(count, title, -1, -2);
       
   }
		public static void showTaskUpdate(int idx)
		{
			   title = "\u4efb\u52a1\u66f4\u65b0";
		        
			 // Task entries take every second slot of texts starting at 248. For example, idx 3
			 // reads texts[254].
			 actionNames[0]=texts[248+(idx<<1)];
		        
		        showMenu(1, title, -1, -1);
			
		}
		/**
		 * Shows a single line with no title as menu type -1, using the full screen width.
		 */
		public static void showMessage(String msg){
        actionNames[0] = msg;
        showMenu(1, null, -1, -1);
    }
    /**
     * A width of 0 gives the fixed 160-pixel layout for the two options.
     */
    public static void showChoice(String title, String op1, String op2){
        actionNames[0] = op1;
        actionNames[1] = op2;
        showMenu(2, title, 0, -1);
    }
	
}
