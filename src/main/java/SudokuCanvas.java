import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One canvas shows every screen, chosen by the integer state: 0 menu, 1 game or solver, 2 help, 3
 * about, 4 and 11 two-line dialogs, 6 win, 7 best times, 8 info screen, 10 generating. Keys are
 * ignored in state -1.
 */
final class SudokuCanvas extends Canvas {

    // Création des tableaux de String correspondant aux menus
    public static String[] mainMenuItems = {"New game","Resume","Solver","Best Times","Help","About","Exit"};
    /**
     * Index 0 must stay "Greater Than", because onModeSelect turns index 0 into greaterThan and
     * the index also picks the best-times block.
     */
    public static String[] modeItems = {"Greater Than","Normal"};
    public static final String[] difficultyItems = {"Easy","Medium","Hard"};
    /**
     * onGameMenu hard-wires these indices, so reordering the strings changes what each entry does.
     */
    public static final String[] gameMenuItems = {"Hint","Solution","Clear","Exit to Main","Resume"};
    public static final String[] pauseMenuItems = {"Exit to Main","Resume"};
    /**
     * onSolveMenu hard-wires these indices in the same way.
     */
    public static final String[] solveMenuItems = {"Play board","Solve","Clear","Exit to Main","Resume"};

    
    public Menu mainMenu;
    public Menu modeMenu;
    public Menu difficultyMenu;
    public Menu gameMenu;
    public Menu pauseMenu;
    public Menu solveMenu;

    public Menu currentMenu;
    public int state;

    public BoardView boardView;
    public GameState game;        
    public InfoScreen infoScreen;

    private Display display;
    public Sudoku midlet;

    private int difficulty;
    private boolean greaterThan;
    
    /**
     * True when the mode menu leads on to a new game. False when it leads to the best-times
     * screen.
     */
    private boolean selectingMode = false;
    
    // constructeur de la canevas
    public SudokuCanvas(Sudoku midlet)
    {
        this.midlet = midlet ;

        createMenus();
    }
    
    protected final void showNotify()
    {
        repaint();
    }

    /**
     * Every menu and view is sized from getWidth and getHeight here, so each keeps that size
     * afterwards. Dialogs.setScreenSize must run before any dialog is drawn.
     */
    public final void createMenus()
    {
        mainMenu = new Menu(mainMenuItems,"GT Sudoku", Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) , 
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), getWidth(), getHeight());
        difficultyMenu = new Menu(difficultyItems, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), getWidth(), getHeight());
        modeMenu = new Menu(modeItems, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), getWidth(), getHeight()); // j'appelle le constructeur de la class Menu
        gameMenu = new Menu(gameMenuItems, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), getWidth(), getHeight());
        pauseMenu = new Menu(pauseMenuItems, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), getWidth(), getHeight());
        solveMenu = new Menu(solveMenuItems, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), getWidth(), getHeight());

        mainMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
        difficultyMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
        modeMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
        gameMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
        pauseMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
        solveMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);

        boardView = new BoardView(getWidth(), getHeight()); // j'appelle le constructeur
        display = Display.getDisplay(midlet);
        state = 0;
        currentMenu = mainMenu;
        addCommand(midlet.mainMenuCommand); // ceci rajoute une command pour le menu
        game = new GameState(getWidth(), getHeight()); 
        Dialogs.setScreenSize(this);
    }
       
    public final void resetBoard()
    {
        boardView.reset();
    }
    
    // Méthode principale pour dessiner l'interface utilisateur
     // on choisit en fonction du state, quelle méthode appeler.
     protected final void paint(Graphics g)
    {
        if (state == 0) {
            currentMenu.paintMenu(g);

        } else if (state == 3) {
            Dialogs.drawTitle(g);
        
         } else if (state == 1) {      
            // une génération est en attente
            if( game.needsGeneration )
                game.generate(this, difficulty, greaterThan);
            // Dessiner l'état du jeu, difficulté + plateau de la partie en cours
            else
                game.paint(g);
            
        } else if (state == 4) {
            Dialogs.drawTwoLineDialog(g, "Game will be lost!", "Are you sure?");
            
        } else if (state == 11) { 
            Dialogs.drawTwoLineDialog(g, "No saved game", "available");
       
        } else if (state == 6) {
            // The saved game is dropped once the puzzle is won, so Resume cannot reopen a finished
            // board.
            if (boardView.hasSavedGame)
                boardView.clearSavedGame();
            game.paint(g);
            Dialogs.drawTwoLineDialog(g, "Well Done!", BoardView.formatTime(game.getElapsedTime()));
       
        } else if (state == 10) {
            // Generation takes two passes. This pass draws "Generating..." and sets the flag, and
            // the repainted pass in state 1 runs generate while the dialog is still on screen.
            Dialogs.drawDialog(g, "Generating...");
            game.needsGeneration = true;
            state = 1;
            repaint();
            
        } else if (state == 7) {
            boardView.paint(g);
        }

    }
    
    /**
     * Touch does nothing; all navigation goes through keyPressed.
     */
    protected final void pointerReleased(int x, int y)
    {
        // Laisser vide car on reçoit une touche cliquée de la part du clavier
    }

       // Fonction qui reçoit toutes les touches sur lesquelles on clique sur le clavier
    protected final void keyPressed(int keyCode)
    {
        // State -1 swallows every key.
        if (state == -1)
        {
            return;
        }

        // On the help, about and no-saved-game screens, any key returns to the main menu.
        if (state == 2 || state == 3 || state == 11)
        {
            showMainMenu();
            repaint();
            return;
        }

        // In state 5, any key goes back to play.
        if (state == 5)
        {
            state = 1;
            repaint();
            return;
        }
        // Number keys set only digit and leave action at -1. Star and pound get the codes 9 and
        // 10, and every other key becomes a game action, so menus never see digits.
        int action = -1; int digit = -1;
        // touche pour menu
        switch (keyCode) {
            
            case KEY_POUND:
                action = 10;
                break;
                    
            case KEY_STAR:
                action = 9;
                break;
                    
            case KEY_NUM0:
                digit = 0;
                break;
                    
            case KEY_NUM1:
                digit = 1;
                break;
                    
            case KEY_NUM2:
                digit = 2;
                break;
                    
            case KEY_NUM3:
                digit = 3;
                break;
                    
            case KEY_NUM4:
                digit = 4;
                break;
                    
            case KEY_NUM5:
                digit = 5;
                break;
                    
            case KEY_NUM6:
                digit = 6;
                break;
                    
            case KEY_NUM7:
                digit = 7;
                break;
                    
            case KEY_NUM8:
                digit = 8;
                break;
                    
            case KEY_NUM9:
                digit = 9;
                break;
            default:
                 action = getGameAction(keyCode);      
        }
        if (state == 1)
        {
            game.onKey(this, action, digit);
            return;
        }
        else if (state == 0)
        {
            currentMenu.onKey(this, action);
            return;
        }
        else if (state == 7)
        {
            boardView.onKey(this, action);
            return;
        }
        else if (state == 6)
        {
            // Only FIRE leaves the win screen. The elapsed time is narrowed to int before the
            // best-time check.
            if (action == FIRE) 
            {
                int elapsed = (int)game.getElapsedTime();
                if(boardView.isNewBestTime(elapsed, game.gameType * 3 + game.difficulty))
                    showWinScreen();
                else
                {
                    state = 0;
                    currentMenu = mainMenu;
                    addCommand(midlet.mainMenuCommand);
                }
                repaint();
            }
            return;
        }  
    }
       
    // Selection d'une option du menu
    public final void onMenuSelect(int index)
    {
        // if Main Menu was selected
        if(currentMenu == mainMenu )
        {
            onMainMenu(index);
        }
        // if Mode selection Menu was selected
        else if (currentMenu == modeMenu)
        {
            onModeSelect(index);
        }
        // if difficulty selection menu was selected
        else if (currentMenu == difficultyMenu)
        {
            onDifficultySelect(index);
        }
        // if in-game menu was selected
        else if (currentMenu == gameMenu)
        {
            onGameMenu(index);
        }
        else if (currentMenu == pauseMenu)
        {
            onPauseMenu(index);
        }
        // if solve menu was selected
        else if( currentMenu == solveMenu )
        {
            onSolveMenu(index);
        }
    }
    
    // Causé quand l'utilisateur choisit une option dans le menu principal
    public final void onMainMenu(int index)
    {
        // if "New Game" was selected
        if (index == 0)
        {
            // A saved game is lost to a new one, so state 4 asks first; its OK comes back here.
            if (boardView.hasSavedGame && state != 4)
            {
                state = 4;
                removeCommand(midlet.mainMenuCommand);
                addCommand(midlet.okCommand);
                addCommand(midlet.backCommand);
                return;
            }
            removeCommand(midlet.okCommand);
            // setup the mode menu
            addCommand(midlet.backCommand);
            removeCommand(midlet.mainMenuCommand);
            selectingMode = true;
            // Set state equal to mode selection
            state = 0;
            // set current menu to mode selection menu
            currentMenu = modeMenu;
        }
        else if (index == 1)
        {
            if (boardView.hasSavedGame)
            {
                state = 1;
                removeCommand(midlet.mainMenuCommand);
                addCommand(midlet.gameMenuCommand);
                game.load(boardView.loadSavedGame());
            }
            else
            {
                state = 11; //no saved game dialog
            }
        }
        else if (index == 2)
            // Open the solver
            resumeGame();
        else if (index == 4)
        {
            // Set state equal to instructions
            state = 2;
            // Display instructions
            midlet.showHelp();
        }
        else if (index == 5)
        {
            // set state equal to about screen
            state = 3;
            removeCommand(midlet.mainMenuCommand);
            addCommand(midlet.backCommand);
        }
        else if (index == 3)
        {
            // setup the mode menu
            addCommand(midlet.backCommand);
            removeCommand(midlet.mainMenuCommand);
            // Best Times reuses the mode menu. With selectingMode false, the chosen mode goes to
            // showTimes instead of the difficulty menu.
            selectingMode = false;
            // Set state equal to mode selection
            state = 0;
            // set current menu to mode selection menu
            currentMenu = modeMenu;
        }
        else if (index == 6)
            midlet.exit();
    }
    
    // Alors l'utilisateur a choisi la difficulté du jeu
    public final void onDifficultySelect(int index)
    {
        if (index == 0) {
	    startNewGame(0);
        } else if (index == 1) {
            startNewGame(1);
        } else if (index == 2) {
            startNewGame(2);
        }
    }
    
    // Alors l'utilisateur a choisi le mode du jeu
    public final void onModeSelect(int index)
    {
        if (selectingMode)
        {
            if (index == 0)
                greaterThan = true;
            else
                greaterThan = false;
            currentMenu = difficultyMenu;
        }
        else
        {
            addCommand(midlet.backCommand);
            removeCommand(midlet.mainMenuCommand);
            // Each mode has a block of three entries, one per difficulty. Mode 0 starts at 0 and
            // mode 1 at 3.
            boardView.showTimes(index*3);
            state = 7;
        }
        repaint();
    }
    
    public final void startNewGame(int diff)
    { 
        // This only flags the work; the next paint shows the dialog and moves to state 1.
        state = 10;
        difficulty = diff;
        removeCommand(midlet.backCommand);
        addCommand(midlet.gameMenuCommand);
    }
    
    public final void resumeGame()
    {
        state = 1;
        game.startSolver();
        removeCommand(midlet.mainMenuCommand);
        addCommand(midlet.gameMenuCommand);
    }
    
    
    // En cas d'utilisation du menu interne du jeu
    public final void onGameMenu(int index)
    {
        // si resume était sélectionné
        if (index == 4)
            state = 1;
        
        // Si clear etait selectionné
        else if (index == 2)
        {
            game.clear();
            state = 1;
        }
        // if Hint was selected
        else if (index == 0)
        {
            game.hint();
            state = 1;
        }
        // if Solution was selected
        else if (index == 1)
        {
            game.showSolution();
            state = 1;
        }
        // if Menu was selected
        else if (index == 3)
        {
            removeCommand(midlet.gameMenuCommand);
            addCommand(midlet.mainMenuCommand);
            state = 0;
            currentMenu = mainMenu;
            // Only game types 0 and 1 are saved on leaving; any other type is not saved.
            if( game.gameType == 0 || game.gameType == 1 )
                boardView.saveGame( game.getSaveData() );
        }   
  
    }
    
    // En cas d'utilisation du pause menu
    public final void onPauseMenu(int index)
    {
        // si resume était sélectionné
        if (index == 1)
            state = 1;
        // sinon si c'était Menu qui a été sélectionné
        else if (index == 0)
        {
            removeCommand(midlet.gameMenuCommand);
            addCommand(midlet.mainMenuCommand);
            state = 0;
            currentMenu = mainMenu;
        }

    }
    
    // if solve menu was selected
    public final void onSolveMenu(int index)
    {
        // si resume était sélectionné
        if (index == 4)
            state = 1;
            
        // Si clear etait selectionné
        else if (index == 2)
        {
            game.clear();
            state = 1;
        }
        // if Exit was selected
        else if (index == 3)
        {
            removeCommand(midlet.gameMenuCommand);
            addCommand(midlet.mainMenuCommand);
            state = 0;
            currentMenu = mainMenu;
        }
        // if solve was selected
        else if (index == 1)
        {
            state = 1;
            game.solve();
            repaint();
        }
        // if play board was selected
        else if (index == 0)
        {
            state = 1;
            game.playBoard();
            repaint();
        }
    }
    
    // Fonction qui replace l'application dans l'écran du menu principal
    final public void showMainMenu()
    {
        state = 0;
        currentMenu = mainMenu;
        removeCommand(midlet.backCommand);
        removeCommand(midlet.okCommand);
        addCommand(midlet.mainMenuCommand);
        // Making this canvas current lets the call also bring the menu back from another
        // displayable.
        display.setCurrent(this);
    }
    
    final void showWinScreen()
    {
        state = 8;
        infoScreen = new InfoScreen();
        infoScreen.addCommand(midlet.okCommand);
        infoScreen.setCommandListener(midlet);
        display.setCurrent(infoScreen);
    }

}
