/*
 * Runs a two-player Pong game in a Processing window and takes its controls from HTTP requests on
 * port 8080. Each frame, draw polls the server for one client, pulls the single character after
 * "commande=" into Value, sends a fixed HTML reply and closes the connection. The last command
 * keeps acting on every later frame. The times field chooses between the start screen and a play
 * step that clears, moves, bounces, draws and scores, in that order. Paddle motion is carried by
 * four flags that persist between frames until a stop command clears them.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.net.Client;
import processing.net.Server;

/*
Pong HTTP Server
 ---------------------------------------------------------------------- 
 Jeu côté serveur Pong avec requete HTTP
 Mots clés de la requête 'commande=[s,z,b,e,g,d,f]' :
 s = lancer la partie
 z = raquette gauche vers le HAUT
 b = raquette gauche vers le BAS
 e = raquette gauche arrêt
 g = raquette droite vers le HAUT
 d = raquette droite vers le BAS
 f = raquette droite arrêt
 */










public class pong extends PApplet {
   /**
    * Ball velocity in pixels per frame. Every assignment keeps each component at plus or minus 2,
    * so starting from 100 both ball coordinates stay even.
    */
   int deplacementX ;
   int deplacementY; 
   int ballX; 
   int ballY;
   /**
    * Ball position before the current frame's move. It is saved at the end of each play frame and
    * read by rebondir to tell the direction of travel.
    */
   int prevBallX; 
   int prevBallY;
   /**
    * Top y of each paddle. dessiner clamps it to 0..350 only after drawing, so an overshoot is
    * visible for one frame.
    */
   int raquetteGauche; // raquette gauche
   int raquetteDroite; // raquette droite
  
   /**
    * Once a command sets one of these flags, it keeps moving its paddle 5 pixels per frame until
    * the matching stop command or the opposite direction clears it.
    */
   boolean movingRightPaddleUp = false; 
   boolean movingRightPaddleDown =false; 
   boolean movingLeftPaddleUp = false;
   boolean  movingLeftPaddleDown = false;
  
   /**
    * RGB components used for the paddles and net, re-randomized in 0..250 on paddle hits and on
    * misses.
    */
   float couleur; 
   float couleur1;
   float couleur2;
   /**
    * Scores are floats because each miss is counted as two half points (see rebondir).
    */
   float SCORE_GAUCHE; 
   float SCORE_DROIT; 
   
   /**
    * Uses bare \n line endings. The body appended after it is Adresse.
    */
   String HTTP_HEADER = "HTTP/1.0 200 OK\nContent-Type: text/html\n\n";
   Server server;
   Client client;
   String msgClient = "";
   /**
    * Last command character. It starts as the "--" literal, which draw treats as the marker for
    * "no command yet".
    */
   String Value ="--";
   int index =-1;
   String Adresse = "Essayez d'envoyer une requête" ;
   /**
    * Mode flag: 0 shows the start screen and 1 runs the game. Command s sets it to 1, and score
    * sets it back to 0 when a score reaches 6.
    */
   int times =0;

    PImage background2;
    PFont font;
  
    /**
     * Places the ball at (100,100) heading right and up, and both paddles at y 200.
     */
    public void setup()
    {
     server = new Server(this, 8080); // Le serveur sera à l'écoute du port 8080
     background2 = loadImage("BackGround2.jpg");
     font = createFont("COPRGTL.TTF", 20); // Font
    ballX= 100;
    ballY= 100;
    prevBallX=ballX;
    prevBallY=ballY;
    raquetteDroite= 200;
    raquetteGauche= 200;
    deplacementX= 2;
    deplacementY= -2;
    SCORE_GAUCHE=0;
    SCORE_DROIT=0;
    couleur=50;
    couleur1=25;
    couleur2=00;
    // GameStart later calls stroke(255), which overrides this, so shapes drawn after the start
    // screen get white outlines.
    noStroke(); 
    fill(0, 0, 0, 255);
    }
    
    
   
    /**
     * Called once per frame by Processing: handles at most one pending HTTP client, applies the
     * current command, then runs either the start screen or one play step.
     */
    public void draw()
    {
     client = server.available();
        if (client != null)
        {
            Adresse = "Ip Valide vous pouvez continuer";
            msgClient = client.readString();
            // The length test guarantees that the character after "commande=" exists. For "GET
            // /?commande=z", index+9 points at z, and the request must be at least index+10
            // characters long.
            if (msgClient.indexOf("commande")!= -1 && msgClient.length() >= msgClient.indexOf("commande") + 10)
            {
                index = msgClient.indexOf("commande");
                 Value= msgClient.substring(index + 9, index + 10);   
            }
            // Every client gets the same 200 reply, with or without a command, and is then
            // disconnected. From the first client on, the body always carries the Adresse text set
            // just above.
            client.write(HTTP_HEADER + Adresse);
            client.stop();
        }
        // This compares references. Until a command has been parsed, Value is still the "--"
        // literal and the block is skipped; any parsed one-character string passes.
        if ( Value != "--")
        {  
       
         // Value keeps its last character across frames, so z, b, g and d are reapplied every
         // frame. An s keeps setting times to 1, even right after score has reset it to 0.
         if(Value.charAt(0)=='s' )
         {
          times =1; 
         }
        
          // The up and down blocks run one after the other. If the left paddle was moving up and b
          // arrives, this frame moves -5 then +5 for no net change, and from the next frame only
          // the down flag acts.
          if(Value.charAt(0)=='z' || movingLeftPaddleUp )
         {
        raquetteGauche = raquetteGauche - 5;
        movingLeftPaddleUp=true;
        movingLeftPaddleDown=false;
        }
  
        if(Value.charAt(0)=='b'|| movingLeftPaddleDown)
        {
        raquetteGauche = raquetteGauche + 5;
        movingLeftPaddleDown=true;
        movingLeftPaddleUp=false;
        }
        
        // Stop is checked after the motion blocks, so the frame that receives e still moves the
        // paddle once before both flags are cleared.
        if(Value.charAt(0)=='e')
        {
        movingLeftPaddleDown=false;
        movingLeftPaddleUp=false;
        }
   
       if(Value.charAt(0)=='g'|| movingRightPaddleUp)
       {
       raquetteDroite =raquetteDroite - 5;
       movingRightPaddleUp =true;
       movingRightPaddleDown=false;
       }
     
       if(Value.charAt(0)=='d'|| movingRightPaddleDown)
       {
       raquetteDroite =raquetteDroite + 5;
       movingRightPaddleDown =true;
       movingRightPaddleUp=false;
       }
         
       if(Value.charAt(0)=='f')
  
      {movingRightPaddleDown=false;
       movingRightPaddleUp=false;
       }
        }
          
    // prevBall is saved after rebondir has read it, so SENS compares the position after this
    // frame's move with the position before it.
    if(times ==0 )
    {
    GameStart();
    }
     else
   {
    nettoyer(); 
    bouger();
     rebondir();
     dessiner();
    prevBallX= ballX;
    prevBallY= ballY;
     score();
  }
    
    }
    
    
    
    //_________________________GAME__________________________________
    
    
    
        public void nettoyer()
    {
      // Clears to white each play frame. score may paint black over it later in the same frame.
      background(255);
    }

    
    
            /**
             * Reverses the velocity at the field edges. Inside the edge zones x <= 21 and x >=
             * 379, it then handles paddle hits and misses.
             */
            public void rebondir()
        {
          
        //Bords GAUCHE et DROIT
        if ( (ballX > width && deplacementX > 0) || (ballX < 0 && deplacementX < 0)  )
          {
          deplacementX = -deplacementX;
          }
         if (ballX < 0 && deplacementX < 0)
         {deplacementX = abs(deplacementX) ;
        }
        
        //Bords HAUT et BAS
        if ( (ballY > width && deplacementY > 0) || (ballY < 0 && deplacementY < 0)  )
          {
          deplacementY = -deplacementY;
          }
        if (ballY < 0 && deplacementY < 0)
        {
        deplacementY = abs(deplacementY);
       }
        
        
        
   
        //-----sens de la balle
        int SENS = 0;
        // SENS is 1 only when the ball moved left and down since the previous frame. Every other
        // direction yields 0.
        if(ballX < prevBallX && ballY > prevBallY )
        {
          SENS = 1;//going left/down
        }
           
          int OK =0;
        if(ballX <= 21 || ballX >= 379)
        {

        ////  RACKET 'raquetteGauche' (gauche)
        if(ballX <= 21 && ballY >= raquetteGauche && ballY <= (raquetteGauche +60))
        {         
            if(SENS == 0)
            {//renvoi vers la droite/haut
              deplacementY= -2;
              deplacementX = 2;
              couleur = random(0, 250);
              couleur1=random(0, 250);
               couleur2=random(0, 250);
               }
               else
               {//renvoi vers la droite/bas
                deplacementY = 2;
                deplacementX = 2;
                couleur = random(0, 250);
                couleur1=random(0, 250);
                couleur2=random(0, 250);
             }
            // Moving once more right after setting the new velocity pushes the ball one step away
            // from the paddle in the same frame.
            bouger();
            OK =1;
      
 
        }
        
         ////  RACKET 'raquetteDroite' (droit)
         else if(ballX >= 379 && ballY >= raquetteDroite && ballY <= (raquetteDroite +60))
         {
             // Both SENS branches send the ball left and down at the same speed.
             if(SENS == 1)
            {//renvoi vers la gauche/bas
              deplacementY= 2;
              deplacementX = -2;
              couleur = random(0, 250);
              couleur1=random(0, 250);
               couleur2=random(0, 250);
             }
             else
             {//renvoi vers la gauche/bas
              deplacementY = 2;
             deplacementX = -2;
             couleur = random(0, 250);
             couleur1=random(0, 250);
              couleur2=random(0, 250);
            }
            bouger();
        OK=1;     
 
        }
       
      //______sur un coté
     float demiPoint =0.5f;
        // Coordinates stay even, so a missed ball lands on x 0 on two frames. For example, 2 -> 0
        // scores 0.5; the next frame at -2 flips dx; the frame after returns to 0 and scores
        // another 0.5, giving one point per miss. x 400 scores the left player the same way.
        if(OK==0)
        {
          //BALL at 0
        if(ballX == 0)
        {SCORE_DROIT = SCORE_DROIT + demiPoint;
        }
         
	couleur = random(0, 250); 
        couleur1 = random(0, 250); 
        couleur2 = random(0, 250); 
	 
	 //BALL at 400
        if(ballX == 400)
        {SCORE_GAUCHE = SCORE_GAUCHE + demiPoint;
         }
          
         couleur = random(0, 250); 
         couleur = random(0, 250); 
         couleur1 = random(0, 250); 
         couleur2 = random(0, 250); 
       
       println("SCORE "+SCORE_GAUCHE+"/"+SCORE_DROIT);
        }
       }
    }    
     
    
    
    
    
    
    //mouvement
    public void bouger()
    {
      //changer les coordonnees en ajoutant le deplacement
     ballX = ballX + deplacementX;
     ballY = ballY + deplacementY;
    }
    
    
    //Animation
    public void dessiner()
    {
    
    // Dessiner le balle
    ellipse(ballX, ballY, 10, 10);
    fill(couleur, couleur1, couleur2);
        
    //gauche
    rect(10, raquetteGauche, 10, 60);    
    //droit
    rect(380, raquetteDroite, 10, 60);

    //filet
    rect(200,10,10,50); 
    rect(200,70,10,50); 
    rect(200,130,10,50); 
    rect(200,190,10,50); 
    rect(200,250,10,50); 
    rect(200,310,10,50); 
    rect(200,370,10,40); 
     //TERRE
    rect(0,400,400,20); 

    // Text PONG C'EST UN JEU A FAIRE COTE SERVeur :D
      fill( 0, 0, 0);
      textFont( font, 12);
      // Text is centered on width/2 because GameStart set textAlign(CENTER), and that setting
      // stays in effect.
      text("Projet requête HTTP PONG : " , width/2 ,470);
      text("J.Dupont : Ecole A / M.Martin : Ecole B" , width/2 ,490);
     //-----limites des raquettes
        fill(couleur, couleur1, couleur2);
        // Clamping happens after drawing, so the corrected paddle position shows from the next
        // frame.
        if(raquetteDroite>350)
        {raquetteDroite=350;}
        if(raquetteDroite<0)
        {raquetteDroite=0;}
         if(raquetteGauche>350)
        {raquetteGauche=350;}
        if(raquetteGauche<0)
        {raquetteGauche=0;}
      
    }
    
    
   /**
    * Scores are drawn with Processing's round, which rounds half up, so the first half point of a
    * miss already shows as 1.
    */
   public void score() {
       
    fill( 0, 0, 0);
    textFont( font, 40);    
    text(round(SCORE_GAUCHE), 100, 40);
    text(round(SCORE_DROIT), 300, 40);
    //WIN
      if(SCORE_DROIT >=5 )//Si le score atteint 5 : YOU LOSE à gauche, YOU WIN à droite
        {background(0);  

          //Y
   fill(255);
   rect(10 + 0f, 10, 10, 10);
   fill(255);
   rect(20 + 0f, 20, 10, 10);
   fill(255);
   rect(30 + 0f, 30, 10, 30);
   fill(255);
   rect(40 + 0f, 20, 10, 10);
   fill(255);
   rect(50 + 0f, 10, 10, 10);
   fill(255);
   rect(70 + 0f, 10, 10, 50);
   fill(255);// FORME
   rect(90 + 0f, 10, 10, 50); 
   fill(255);//FORME
   rect(70 + 0f, 10, 30, 10); 
   fill(255);//FORME'
   rect(70 + 0f, 50, 30, 10); 
   fill(255);//FORME
   rect(110 + 0f, 10, 10, 50); //FORME
    fill(255);
   rect(130 + 0f, 10, 10, 50); //FORME
    fill(255);
   rect(110 + 0f, 50, 30, 10); 
    fill(255);//FORME'
   rect(10 + 0f, 70, 10, 50);
    fill(255);//FORME
    rect(10 + 0f, 120, 30, 10);
    fill(255);//FORME
   rect(50 + 0f, 70, 10, 50); //FORME
   fill(255);
   rect(70 + 0f, 70, 10, 50); //FORME
   fill(255);
   rect(50 + 0f, 70, 30, 10);
   fill(255); //FORME
   rect(50 + 0f, 120, 30, 10);
   fill(255); //FORME
   rect(90 + 0f, 70, 30, 10);//FORME
   fill(255);
   rect(90 + 0f, 95, 30, 10);//FORME
   fill(255);
   rect(90 + 0f, 120, 30, 10); //FORME
   fill(255);
   rect(90 + 0f, 70, 10, 35); 
    fill(255);//FORME
    rect(110 + 0f, 95, 10, 30); 
    fill(255);//FORME
    rect(130 + 0f, 70, 10, 60);
    fill(255);//FORME
    rect(130 + 0f, 70, 30, 10);
    fill(255); //FORME
   rect(130 + 0f, 95, 30, 10);
   fill(255);//FORME
   rect(130 + 0f, 120, 30, 10);
   fill(255); //FORME'
   //------------Y
   rect(210 + 0f, 10, 10, 10);
   fill(255);
   rect(220 + 0f, 20, 10, 10);
   fill(255);
   rect(230 + 0f, 30, 10, 30);
   fill(255);
   rect(240 + 0f, 20, 10, 10);
   fill(255);
   rect(250 + 0f, 10, 10, 10);
   fill(255);
   rect(270 + 0f, 10, 10, 50);
   fill(255);// FORME
   rect(290 + 0f, 10, 10, 50); 
   fill(255);//FORME
   rect(270 + 0f, 10, 30, 10); 
   fill(255);//FORME'
   rect(270 + 0f, 50, 30, 10); 
   fill(255);//FORME
   rect(310 + 0f, 10, 10, 50); //FORME
    fill(255);
   rect(330 + 0f, 10, 10, 50); //FORME
    fill(255);
   rect(310 + 0f, 50, 30, 10); 
    fill(255);//FORME'
   
   //W
   rect(210 + 0f, 100, 10, 10); 
   fill(255);//FORME
   rect(220 + 0f, 110, 10, 10); 
   fill(255);//FORME
   rect(230 + 0f, 120, 10, 10); 
   fill(255);//FORME
   rect(240 + 0f, 110, 10, 10); 
   fill(255);//FORME
   rect(250 + 0f, 120, 10, 10); 
   fill(255);//FORME
   rect(260 + 0f, 110, 10, 10); 
   fill(255);//FORME
   rect(270 + 0f, 100, 10, 10); 
   fill(255);
   rect(290 + 0f, 70, 10, 10);
   fill(255);//FORME
   rect(290 + 0f, 90, 10, 40);
   fill(255); //FORME
   rect(310 + 0f, 80, 10, 50); //FORME
   fill(255);
   rect(320 + 0f, 80, 10, 10);//FORME
   fill(255);
   rect(330 + 0f, 90, 10, 10);
   fill(255); //FORME
   rect(340 + 0f, 100, 10, 10);
   fill(255); //FORME
   rect(350 + 0f, 80, 10, 50);//FORME
   fill(255);
           
rect(180+0f,0,10,400);

   //TERRE
   rect(0+0f,400,400,20);

           fill(255);
  }
    
    
    
      // Mirror of the block above: at 5 or more for the left player, the letters are swapped so
      // the left side wins.
      if(SCORE_GAUCHE >=5 )//Si le score atteint 5 : YOU WIN à gauche, YOU LOSE à droite
        {background(0);  
   
   //Y
   fill(255);
   rect(210+0f,10,10,10);
   fill(255);
   rect(220+0f,20,10,10);
   fill(255);
   rect(230+0f,30,10,30);
   fill(255);
   rect(240+0f,20,10,10);
   fill(255);
   rect(250+0f,10,10,10);
   fill(255);
   rect(270+0f,10,10,50);
   fill(255);// FORME
   rect(290+0f,10,10,50);
   fill(255);//FORME
   rect(270+0f,10,30,10);
   fill(255);//FORME'
   rect(270+0f,50,30,10);
   fill(255);//FORME
   rect(310+0f,10,10,50);//FORME
    fill(255);
   rect(330+0f,10,10,50);//FORME
    fill(255);
   rect(310+0f,50,30,10);
    fill(255);//FORME'
   rect(210+0f,70,10,50);
    fill(255);//FORME
    rect(210+0f,120,30,10);
    fill(255);//FORME
   rect(250+0f,70,10,50);//FORME
   fill(255);
   rect(270+0f,70,10,50);//FORME
   fill(255);
   rect(250+0f,70,30,10);
   fill(255);//FORME
   rect(250+0f,120,30,10);
   fill(255);//FORME
   
   rect(290+0f,70,30,10);//FORME
   fill(255);
   rect(290+0f,95,30,10);//FORME
   fill(255);
   rect(290+0f,120,30,10);//FORME
   fill(255);
   rect(290+0f,70,10,35);
    fill(255);//FORME
    rect(310+0f,95,10,30);
    fill(255);//FORME
   rect(330+0f,70,10,60);
    fill(255);//FORME
    rect(330+0f,70,30,10);
    fill(255);//FORME
   
   rect(330+0f,95,30,10);
   fill(255);//FORME
   rect(330+0f,120,30,10);
   fill(255);//FORME'

   
   //Y
   rect(10+0f,10,10,10);
   fill(255);
   rect(20+0f,20,10,10);
   fill(255);
   rect(30+0f,30,10,30);
   fill(255);
   rect(40+0f,20,10,10);
   fill(255);
   rect(50+0f,10,10,10);
   fill(255);
   rect(70+0f,10,10,50);
   fill(255);// FORME
   rect(90+0f,10,10,50);
   fill(255);//FORME
   rect(70+0f,10,30,10);
   fill(255);//FORME'
   rect(70+0f,50,30,10);
   fill(255);//FORME
   rect(110+0f,10,10,50);//FORME
    fill(255);
   rect(130+0f,10,10,50);//FORME
    fill(255);
   rect(110+0f,50,30,10);
    fill(255);//FORME'
   //W
   rect(10+0f,100,10,10);
   fill(255);//FORME
   rect(20+0f,110,10,10);
   fill(255);//FORME
   rect(30+0f,120,10,10);
   fill(255);//FORME
   rect(40+0f,110,10,10);
   fill(255);//FORME
   rect(50+0f,120,10,10);
   fill(255);//FORME
   rect(60+0f,110,10,10);
   fill(255);//FORME
   rect(70+0f,100,10,10);
   fill(255);
   rect(90+0f,70,10,10);
   fill(255);//FORME
   rect(90+0f,90,10,40);
   fill(255);//FORME
   rect(110+0f,80,10,50);//FORME
   fill(255);
   rect(120+0f,80,10,10);//FORME
   fill(255);
   rect(130+0f,90,10,10);//FORME
   fill(255);
   rect(140+0f,100,10,10);//FORME
   fill(255);
   rect(150+0f,80,10,50);//FORME
   fill(255);
   
rect(180+0f,0,10,400);

  //TERRE
   rect(0+0f,400,400,20);

           fill(255);
        
        }
      
        
      
     //Score
      if(SCORE_GAUCHE >=6) 
        {


SCORE_GAUCHE=0;
  SCORE_DROIT=0;
  times=0;

}
     if(SCORE_DROIT >=6) 
        {
SCORE_GAUCHE=0;
  SCORE_DROIT=0;
  times=0;
}
     
   }
   
   
   
    
   
    //__________________PAGES__________________
    
    
    
    public void GameStart( )
    {

     image( background2, 0, 0);
     // Resizing after drawing means the first start frame shows the image at its own size. Later
     // frames draw it already fitted to the window.
     background2.resize(width, height);
      // stroke(255) and textAlign(CENTER) persist into play, so game shapes get white outlines and
      // game text stays centered.
      stroke(255);
     textAlign( CENTER); 
     //___________text GameStart
     fill( 255.0f, 0, 0);
     textFont( font, 40);
     text("PONG" , width/2 ,100);
      textFont( font, 15);
     text("Envoyez une requête http pour commencer" , width/2 ,230);
     text("mon IP : " + Server.ip() , width/2 ,250);
     text("requête http : " + Value , width/2 ,270);
     textFont( font, 12);
     fill( 0, 0, 0);
     text("Projet requête HTTP PONG : " , width/2 ,470);
     text("J.Dupont : Ecole A / M.Martin : Ecole B" , width/2 ,490);
     
     
    }
    
    
    
    
    

 /**
  * The window is 400x500. The field uses the top 400 rows, and the rows below hold credit text.
  */
 public void settings() { size(400, 500); }
  /**
   * Launches the sketch by its class name, appending any command-line arguments.
   */
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "pong" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
