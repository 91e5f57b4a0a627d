import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// handles the actual game
public final class GameScreen 
{
	private AppMIDlet app;
	private Messages strings;
	private boolean showingMessage = false;
	// size of the screen
	private int screenHeight;
	private int screenWidth;
	
	// location in levelset
	private int currentLevel; // level we're playing now
	private int levelCount; // number of levels in this set
	private int maxLevel; // maximum allowed level to play
	private int playerX; // location of player
	private int playerY;
	private int moveCount; // total number of moves in current rotation of level
	private String messageTitle; // title lines to be displayed
	private String messageText;
	
	// canvas to draw on
	private Level board; // the level being played
	private Image buffer; // image to draw on
	private Graphics bufferGraphics; // graphics context used to draw on the image buffer 
	private Stack undoStack; // stack used to undo moves

	private String[] messageLines; // text lines for message
	private String[] levelLines; // holds levels from various levelsets (lines of text)
	private int lastLevel; // used to keep track of level you're at while skipping to next
	private boolean hasPointer; // true if device has pointer event capabilities (touchscreen)
	private boolean loaded = false;
	
	/** Create and set up the screen */
	public GameScreen(AppMIDlet app) 
	{
		this.app = app;
		board=new Level();
	}
	
	/** Initalizes game. 
	 * Must be called before first game is started.
	 */
	public final void init()
	{
		this.strings = app.getStrings();
		messageLines = new String[2];
		screenHeight = app.getCanvas().getHeight();
		screenWidth = app.getCanvas().getWidth();
		buffer=Image.createImage(screenWidth,screenHeight);
		bufferGraphics=buffer.getGraphics();
		currentLevel = 1;
		maxLevel = 1;
		board.setViewWidth(screenWidth);
		board.setViewHeight(screenHeight);
		// detect whether we are using a device with touch screen or not
		this.hasPointer = app.getCanvas().hasPointerEvents();
		loadLevels();
	}
	
	/**
	 * Loads levels from a file.
	 *
	 */
	public final void loadLevels() 
	{ 
		// get the saved highest level read from flash (persistent storage)
		byte[] levelReached =app.getOptions().readSetting(3+app.getOptions().getLevelIndex());

		// load resource with all levels separated by newline
		String levels = readStream(getClass().getResourceAsStream(app.getOptions().getLevelName()));
		// separate levels into array
		Vector levelList = new Vector();
		boolean newLevel = true;
		int levelStart = 0;
		int n;
		for(n=0;n<levels.length();n++)
		{
			if(newLevel) 
			{
				// make sure level starts with newlines followed by box line (containing # at least)
				if((n > 0) && ((levels.charAt(n-1)) == '\n')  && ((levels.charAt(n) == ' ') || (levels.charAt(n) == '#')))
				{
					newLevel = false;
					levelStart = n;
				}
			}
			else
			{
				// find end of level, marked by two newlines
				if( 
						// check for two newlines in a row
						((n>0) && (levels.charAt(n)) == '\n' && (levels.charAt(n-1) == '\n')) 
						|| ((n>3) && (levels.charAt(n)) == '\n' && (levels.charAt(n-2) == '\n'))
				  )
				{
					// Slices from the first wall or space character after a newline up to, not
					// including, the closing newline, so each entry holds only the map rows.
					levelList.addElement(levels.substring(levelStart,n));
					newLevel = true;
				}
			}
		}
		// make sure last level is included in the array
		if(!newLevel) 
		{
			// A file that ends without a blank line would otherwise drop its final level, since
			// the loop only stores a level when it meets the closing blank line.
			levelList.addElement(levels.substring(levelStart,n));
		}
		// copy levels from vector to array
		this.levelCount=levelList.size();
		levelLines=new String[levelCount];		
		for(int i=0;i<levelCount;i++) 
		{
			levelLines[i]=(String) levelList.elementAt(i);
		}			
		// get the maximum allowed level for this levelset from persist
		maxLevel = Integer.parseInt(new String(levelReached));
		// clamp to the number of levels in this set
		if(maxLevel>levelCount)
		{
			// Keeps GAME_B and the "+" button from reaching past the last level, for example a
			// stored 40 in a 30-level set becomes 30.
			maxLevel=levelCount;
		}
		lastLevel = 0;
		currentLevel = maxLevel;
		if(currentLevel == 0) 
		{
			// use first level if no levelReached is set
			currentLevel = 1;
		}
	}
	
	/** Reads from the specified InputStream. */
	private static String readStream(InputStream is) 
	{
		StringBuffer sb = new StringBuffer();
		// number of bytes read
		int len = 1024;
		byte[] buf = null;

		try 
		{
			DataInputStream dis = new DataInputStream(is);
			// continue to read while we havent reached end of resource file
			while( len != -1 ) 
			{
				// Set the size of the read
				buf = new byte[1024];
				// read into array
				len = dis.read(buf);
				// append to string
				if(len > 0)
				{
					sb.append(new String(buf,0,len));
				}
			}
			dis.close();
		} 		
		catch (IOException e) 
		{
			System.err.println("IOError");
		}
		// return entire resources contents as string
		return sb.toString();
	}

	/** Starts new level 
	 * Shows level name and prepares for a new game.
	 */
	public final void startLevel()
	{
		showingMessage = false;
		moveCount = 0;
		
		// load bitmap and info on board, will change after loop if player selected minimum tilesize
		board.load(levelLines[currentLevel-1]);
		
		// skip current level if minimum tile size filter is enabled and level doesnt meet criteria
		int minTileSize = app.getOptions().getSizeValue();
		// Walks away from levels whose tiles would be smaller than the chosen minimum, in the
		// direction of the last skip; leaving the set ends the loop.
		while((board.getTileSize() < minTileSize) && (currentLevel > 0) && (currentLevel <= levelCount))
		{
			// skip current level
			// 1. lastlevel <= currentlevel, must have been skip forward (or a jump to the level
			// already played, such as first level from level 1)
			if (lastLevel <= currentLevel)
			{
				// Moving forward keeps moving forward, so with levels 5 and 6 too large a skip
				// from 4 lands on 7.
				skipLevels(1);
			}
			// 2. skip backward if lastlevel > currentlevel
			else if( lastLevel > currentLevel) {
				skipLevels(-1);
			}
			// skipping back past the first level turns round and walks forward from it
			if (currentLevel < 1)
			{
				lastLevel = 0;
				currentLevel = 1;
			}
			// perform the skip; gotoLevel sets lastLevel to currentLevel, so the level skipped
			// from is put back to keep the direction for the next pass
			int skippedFrom = lastLevel;
			gotoLevel(currentLevel);
			lastLevel = skippedFrom;
			if (currentLevel > levelCount)
			{
				break;
			}
			// load bitmap and info on board again
			board.load(levelLines[currentLevel-1]);
		}	

		// Reached when forward skipping runs past the last level; levelLines is not read in that
		// case.
		if (currentLevel > levelCount)
		{
			// show special message when all levels are done
			showAllDone();
			return;
		}
		
		// store start position for player (also used for undo)
		playerX = board.getPlayerCol();
		// playerX/playerY are the only record of the player's position; move, stepPlayer and undo
		// keep them in step with the '@' or '+' cell.
		playerY = board.getPlayerRow();
		// empty stack for new level
		undoStack = new Stack();
	}	
	
	public final void handleKey(int keyCode) 
	{
        // Any key while a message is shown only closes it and (re)starts the level; the key is not
        // also used as a move.
        if (showingMessage) 
        {
            showingMessage = false;
            startLevel();
        }  
        else 
        {
        	int k = app.getCanvas().getGameAction(keyCode);
        	switch (k) 
        	{           
        		case Canvas.RIGHT:
        		{
                	move(1,0);
                	break;
        		}
        		case Canvas.LEFT:
        		{
                    move(-1,0);
    	        	break;
        		}
        		case Canvas.DOWN:
        		{
                    move(0,1);
        			break;
        		}
        		case Canvas.UP:
        		{
                	move(0,-1);
        			break;
        		}
        		case Canvas.GAME_D:
        		{
        			undo();
        			break;
        		}
        		case Canvas.FIRE:
        		{
        			undo();
        			break;
        		}
        		case Canvas.GAME_A:
        		{
    				// skip to previous level
    				gotoLevel(currentLevel-1);
        			break;
        		}
        		case Canvas.GAME_B:
        		{
    				// skip to next level (only up to the highest level reached)
    				if (currentLevel < maxLevel)
    				{
    					gotoLevel(currentLevel+1);
    				}
        			break;
        		}
        		case Canvas.GAME_C:
        		{
        			// return to start of level set
        			gotoLevel(1);
        			break;
        		}
            }
        }
        app.getCanvas().repaint();
    }
	
	/** Handles user touching the screen */
	public final void handlePointer(int x, int y)
	{
        if (showingMessage) 
        {
            showingMessage = false;
            startLevel();
        }   
        else
        {
        	// The bottom row of tileSize height is kept for the four touch buttons; any tap above
        	// it counts as a move.
        	if (y < (screenHeight - board.getTileSize()))
        	{
        		// user clicked on the play area
        		// determine where on the screen the clicked at
        		if ((x/board.getTileSize()-playerX) > 0)
        		{
        			// player clicked to the right
        			move(1,0);
        		}
        		else if ((x/board.getTileSize()-playerX) < 0)
        		{
                    // left
                    move(-1,0);        			        			
        		}
        		if ((y/board.getTileSize()-playerY) > 0)
        		{
        			// player clicked below
                    move(0,1);        			        			
        		}
        		else if ((y/board.getTileSize()-playerY) < 0)
        		{
                    // up
                    move(0,-1);        			        			        			
        		}        		
        	}
        	else if (x > screenWidth-board.getTileSize()+1)
        	{
        		// undo move
    			undo();
        	}
        	else if (x > (screenWidth-(board.getTileSize()<<1)+2))
        	{
        		// go to first level
        		gotoLevel(1);
        	}
        	else if (x > (screenWidth-(board.getTileSize()*3)+3))
        	{
        		// go to next level (only up to the highest level reached)
				if (currentLevel < (maxLevel))
				{
					gotoLevel(currentLevel+1);
				}									
        	}
        	else if (x > (screenWidth-(board.getTileSize()<<2)+4))
        	{
        		// go to previous level				
   				gotoLevel(currentLevel-1);
        	}
        }
        // repaint screen
        app.getCanvas().repaint();
	}
	
	public final void paint(Graphics g) 
    {
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0,0,screenWidth,screenHeight);
		// create font
		Font usedFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		// set font
		bufferGraphics.setFont(usedFont);
		// draw board (graphic)
		board.paint(bufferGraphics);		
		
		// draw buttons if device can use pointer
		if (this.hasPointer)
		{
			// draw buttons for -, +, first level and undo
			bufferGraphics.setColor(0xaaaaaa);
			// Grey strip four tiles wide at the bottom right that holds the "-", "+", "1" and "U"
			// buttons, in the same order handlePointer checks them.
			bufferGraphics.fillRect(screenWidth-(board.getTileSize()<<2), screenHeight - board.getTileSize(),board.getTileSize()<<2,board.getTileSize());
			bufferGraphics.setColor(0x000000);			
			for (int i=4;i>0;i--)
			{				
				bufferGraphics.drawRect(screenWidth-board.getTileSize()*i, screenHeight - board.getTileSize(),board.getTileSize(),board.getTileSize());
			}
			
			// draw button text (hw buttons)
			bufferGraphics.drawString("-", (screenWidth-(board.getTileSize()<<2))+(board.getTileSize()/2)-(usedFont.stringWidth("-")/2), screenHeight - 1,Graphics.BOTTOM | Graphics.LEFT);		
			bufferGraphics.drawString("+", (screenWidth-(board.getTileSize()*3))+(board.getTileSize()/2)-(usedFont.stringWidth("+")/2), screenHeight - 1,Graphics.BOTTOM | Graphics.LEFT);			
			bufferGraphics.drawString("1", (screenWidth-(board.getTileSize()<<1))+(board.getTileSize()/2)-(usedFont.stringWidth("1")/2), screenHeight - 1,Graphics.BOTTOM | Graphics.LEFT);			
			bufferGraphics.drawString("U", (screenWidth-board.getTileSize())+(board.getTileSize()/2)-(usedFont.stringWidth("U")/2), screenHeight - 1,Graphics.BOTTOM | Graphics.LEFT);			
		}
				
		// show message (if it is active) or draw number of moves
		if (showingMessage)
		{
			bufferGraphics.setColor(0xff0000);
			messageLines[0] = messageTitle;
			messageLines[1] = messageText;
			drawBox(bufferGraphics, messageLines, usedFont);
		}
		else 
		{
			int fontHeight = usedFont.getHeight();

			String updateString = strings.getText(Messages.LEVEL) + ":" + currentLevel+ " " + strings.getText(Messages.MOVES) + ":" + moveCount;
			
			// update number of moves if user interacts (or if message is shown)
			// clear out bottom of buffer
			bufferGraphics.setColor(0xffffff);
			// Clears only as wide as the status text plus one pixel, so the board to its right
			// stays visible.
			bufferGraphics.fillRect(0,screenHeight - fontHeight,usedFont.stringWidth(updateString)+1,fontHeight);
			bufferGraphics.setColor(0x000000);
			// draw move count
			bufferGraphics.drawString(updateString, 1, (screenHeight - fontHeight)+1, Graphics.TOP | Graphics.LEFT);	
		}	
		// Everything is drawn into an off-screen image first and copied in one call, so the screen
		// never shows a half-drawn frame.
		g.drawImage(buffer,0,0,Graphics.TOP | Graphics.LEFT);
    }
	
	public final void showMenu() 
    {
		app.showScreen(app.getMenu() );
	}
	 
	/**
	 * Checks if level complete. If it is, update stats.
	 */
	private void checkLevelSolved()
	{
		if (board.isSolved())
		{
			showingMessage = true;
			messageTitle = strings.getText(Messages.LEVEL_DONE);
			messageText = strings.getText(Messages.IN) + " " + moveCount + " " + strings.getText(Messages.MOVES);
			// Highscore stores are numbered from 1, so the level set index gets 1 added.
			HighscoreStore store = new HighscoreStore((app.getOptions().getLevelIndex())+1);
			try
			{
				// A false result from updateScore starts a highscore reset, with a wait form on
				// screen while it runs.
				if (!store.updateScore(moveCount, currentLevel))
				{						
					MessageForm form = new MessageForm(app,strings.getText(Messages.FIXING_HIGHSCORE), strings.getText(Messages.WAIT_TEXT), strings.getText(Messages.BACK),app.getCanvas());
					app.showScreen(form);
					// Forces the wait form to be drawn before the reset, which may take a while,
					// blocks this thread.
					app.getCanvas().serviceRepaints();
					app.getOptions().resetHighscores();					
					// the record now exists, so this level's score is kept too
					store.updateScore(moveCount, currentLevel);
					app.showScreen(app.getCanvas());
				}			
			}
			catch (Exception le)
			{
				app.showError(le.getMessage());
				le.printStackTrace();
			}
			// go to next level						
			skipLevels(1);
			if (currentLevel > levelCount)
			{
				// set special message when all levels are done
				showAllDone();
				return;
			}
			// if current level is higher then the max level, the save it
			if (currentLevel > maxLevel)
			{
				maxLevel = currentLevel;
				byte[] num = Integer.toString(currentLevel).getBytes();						
				OptionsForm.writeSetting(3+app.getOptions().getLevelIndex(),num);
			}
		}
	}
	
	/** Move player */	
	private void move(int dx,int dy)
	{
		StateArrays undoRecord = null;
		// get board position of player (tile)
		int x = playerX + dx;
		int y = playerY + dy;
		
		// Cell codes: ' ' is floor, '.' is goal, '$' is box, '*' is box on goal, '@' is player and
		// '+' is player on goal.
		char tempTileValue = board.getCell(x,y);
		if ((tempTileValue == ' ') || (tempTileValue == '.'))
		{
            // new position is empty, just move
            undoRecord = new StateArrays();
            // Each undo record holds three cells (column, row, old character); index 0 is the
            // player cell, index 1 the target cell, index 2 the cell behind.
            undoRecord.cols[0]=playerX;
            undoRecord.rows[0]=playerY;
            undoRecord.cells[0]=board.getCell(playerX,playerY);        
            undoRecord.cols[1]=playerX+dx;         
            undoRecord.rows[1]=playerY+dy;         
            undoRecord.cells[1]=board.getCell(playerX+dx,playerY+dy);        
            // A plain step has no third cell, so cell (0,0) is saved and later written back
            // unchanged.
            undoRecord.cols[2]=0;
            undoRecord.rows[2]=0;
            undoRecord.cells[2]=board.getCell(0,0);
            undoStack.push(undoRecord);
			stepPlayer(dx,dy);
			moveCount++;
		}
		else if ((tempTileValue == '$') || (tempTileValue == '*'))
		{
			// A box can only be pushed onto floor or a goal; any other cell there blocks the push.
			if ((board.getCell(playerX+dx+dx,playerY+dy+dy) == ' ')    || (board.getCell(playerX+dx+dx,playerY+dy+dy) == '.'))
			{
				moveCount++;
                // space behind the box is free, push it
                undoRecord = new StateArrays();
                undoRecord.cols[0]=playerX;
                undoRecord.rows[0]=playerY;
                undoRecord.cells[0]=board.getCell(playerX,playerY);        
                undoRecord.cols[1]=playerX+dx;         
                undoRecord.rows[1]=playerY+dy;         
                undoRecord.cells[1]=board.getCell(playerX+dx,playerY+dy);        
                undoRecord.cols[2]=playerX+dx+dx;         
                undoRecord.rows[2]=playerY+dy+dy;         
                undoRecord.cells[2]=board.getCell(playerX+dx+dx,playerY+dy+dy);        
                undoStack.push(undoRecord);
				// After stepPlayer the player is on the box's old cell, so playerX+dx is where the
				// box lands.
				stepPlayer(dx,dy);				
				// move box
				if (board.getCell(playerX+dx,playerY+dy) ==' ')
				{
					board.setCell(playerX+dx,playerY+dy,'$');
				}
				else
				{
					board.setCell(playerX+dx,playerY+dy,'*');
					// Only a push onto a goal can finish a level, so the win check is done only
					// here.
					checkLevelSolved();
				}
			}			
		}
	}
	
	/** Move player from one rectangle to next
	 * Board is logical grid (can be any number of tiles), player moves on between tiles on board
	 */
	private void stepPlayer(int dx,int dy)
	{
		// move player
		if((board.getCell(playerX+dx,playerY+dy) == ' ') || (board.getCell(playerX+dx,playerY+dy) == '$'))
		{
			// A box or goal cell is first taken by the player; the push then redraws the box one
			// cell further on.
			board.setCell(playerX+dx,playerY+dy,'@');
		}
		else if ((board.getCell(playerX+dx,playerY+dy) == '.') || (board.getCell(playerX+dx,playerY+dy) == '*'))
		{
			board.setCell(playerX+dx,playerY+dy,'+');
		}
		// update previous position
		if (board.getCell(playerX,playerY) == '+')
		{
			// '+' means the player stood on a goal, so a goal marker is put back.
			board.setCell(playerX,playerY,'.');
		}		
		else
		{
			board.setCell(playerX,playerY,' ');
		}		
		// The position fields are updated last, because the cell checks above use the old
		// position.
		playerY+=dy;
		playerX+=dx;
	}
	
	/** Skip to a different level.
	 * Cannot skip further ahead then max level initially completed.
	 * @param newLevel level to jump to, must not be higher then max allowed level for set.
	 *
	 */
	private void gotoLevel(int newLevel)
	{
		// must not go above the number of levels
		// must not go down below lowest level
		if ((newLevel > levelCount) || (newLevel < 1))
		{
			return;
		}
		// Only marks the jump and shows a message; the level itself loads on the next key or tap
		// through startLevel.
		showingMessage = true;
		lastLevel = currentLevel;
		currentLevel = newLevel;
		messageTitle = strings.getText(Messages.SKIP_TO_LEVEL)+currentLevel;
		messageText = null;	
	}
	
	/** Jump levels. Used to determind where the level belongs
	 * in context of previous levels (if it moved forward
	 * or backward.
	 * @param numSkip number of levels to skip (use negative for back)
	 *
	 */
	private void skipLevels(int numSkip)
	{					
		lastLevel = currentLevel;
		currentLevel = currentLevel + numSkip;
	}
	
	/* Show info that the last level of set has been completed */
	private void showAllDone() 
	{
		// lastLevel 0 is lower than currentLevel 1, so a too-large first level is then skipped
		// forward.
		lastLevel = 0;
		currentLevel = 1;
		showingMessage = true;
		messageTitle = strings.getText(Messages.ALL_DONE);
		messageText = strings.getText(Messages.NEXT_SET);
	}	
	
	/** Undo last move */
	private void undo()
	{   
        // exit if stack is empty
		if (undoStack.empty()) 
        {
            return;
        }
		
		StateArrays undoRecord = (StateArrays) undoStack.pop();
		// Cells are restored in the order they were saved; whichever restored cell holds the
		// player sets the position back.
		for(int i=0;i<3;i++)
		{
			board.setCell(undoRecord.cols[i],undoRecord.rows[i],undoRecord.cells[i]);
			if((undoRecord.cells[i] == '@') || (undoRecord.cells[i] == '+'))
			{
				playerX = undoRecord.cols[i];
				playerY = undoRecord.rows[i];
			}
		}
		// Each record is pushed for exactly one counted move, so the count cannot go below zero.
		moveCount--;
    }	
	
	/** Draws a text box */
	private void drawBox(Graphics g, String[]s, Font f)
	{
		// get number of lines
        int lines = 0;
        int numLines = 0;
        int h = f.getHeight();
        for (int i = 0; i<s.length; i++)
        {
            if (s[i]!=null)
          	{
                lines++;
            }
        }
        // get height of box
        int totalHeight = lines * h;        
        // get length of longest line
        int maxSize=0;
        int lineSize=0;
		for (int i = 0; i<s.length; i++)
		{
            if (s[i]!=null)
			{
				lineSize = f.stringWidth(s[i]);
				if (lineSize > maxSize)
				{
					maxSize = lineSize;
				}
			}
		}
		// increase size since frame has pixel width
		maxSize++;
		// return box coordinates
		int boxLeft = (screenWidth-maxSize)/2;
		int boxUp = (screenHeight-totalHeight)/2;
		g.setColor(0x000000);
		// The outline is drawn one pixel outside the filled area on every side.
		g.drawRect(boxLeft -1, boxUp-1,maxSize+1,totalHeight+1);
		g.setColor(0xffffff);
		g.fillRect(boxLeft, boxUp,maxSize,totalHeight);
		g.setColor(0x000000);
        
		// draw each line
	    for (int i = 0; i<s.length; i++)
        {
            if (s[i]!=null)
            {
            	// Each non-null line goes one font height lower; null entries leave no empty line.
            	g.drawString(s[i],screenWidth/2,boxUp +1+ h*numLines++,Graphics.TOP | Graphics.HCENTER);
            }
        }
	}
}
