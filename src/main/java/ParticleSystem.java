/*
 * Runs a burst of sprite particles placed along a line segment, each drawn with an image variant
 * chosen by its remaining life. The constructor prepares four variants each of a left and a right
 * image; setTarget places the particles, start gives each a life, kind and velocity and activates
 * the system, and on each tick update moves them while paint draws them shifted by the offset that
 * move accumulates. Only type 2 gets lives, velocities and movement here, and such a system
 * switches itself off when its own life reaches zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ParticleSystem
{
    public ParticleSystem(int type, int count, int power, int range, Image left, Image right, int animationFrame, int gravity, int groupDist)
    {
        // Indexes 0 to 3 hold the variants made with the values 160, 60, 30 and 0 passed to
        // GameUtils.adjustAlpha; paint picks one by life / 5.
        this.leftImages=new Image[]{
                GameUtils.adjustAlpha(left, 0xffffff, 160, 0),
                GameUtils.adjustAlpha(left, 0xffffff, 60, 0),
                GameUtils.adjustAlpha(left, 0xffffff, 30, 0),GameUtils.adjustAlpha(left, 0xffffff, 0, 0),
        };
        this.rightImages=new Image[]{
                GameUtils.adjustAlpha(right, 0xffffff, 160, 0),
                GameUtils.adjustAlpha(right, 0xffffff,60, 0),
                GameUtils.adjustAlpha(right, 0xffffff, 30, 0),
                        GameUtils.adjustAlpha(right, 0xffffff, 0, 0),
        };
        this.type=type;
        particles = new Particle[count];
        active = false;
        this.power = power;
        this.range = range;
        this.gravity=gravity;
        this.drift=groupDist;
        for(int l = 0; l < particles.length; l++)
            particles[l] = new Particle();

    }

    public void update()
    {
        if(!active)
            return;
        for(int i = 0; i < particles.length; i++)
            if(type ==2){

                // The result of Particle.update is ignored; a particle at life 0 or below simply
                // stops moving.
                particles[i].update();
            }


        if(type ==2)
        {
            // The system life counts ticks from the value given to start; once it reaches 0,
            // update and paint do nothing.
            life--;
            if(life <= 0)
                active = false;
        }
    }

    public void stop()
    {
        active = false;
    }

    public void release()
    {
        // While active, paint and update both walk particles, so after release the system must not
        // run unless it has been stopped.
        leftImages = null;
        rightImages = null;
        particles = null;
    }

    public void paint(Graphics g)
    {
        if(!active)
            return;
        for(int i = 0; i < particles.length; i++)
            particles[i].paint(g);

    }

    public void move(int x, int y)
    {
        offsetX += x;
        offsetY += y;
    }

    public void start(int life)
    {
        active = true;
        if(type ==2)
            this.life = life;
        for(int i = 0; i < particles.length; i++)
        {
            if(type ==2)
            {
                particles[i].life = GameUtils.randomRange(this.life / 2, this.life + 1);
                particles[i].kind = GameUtils.randomRange(1, 3);

                // Kinds 1 and 2 get a vector of length close to power pointing upward: with power
                // 10 and a random velX of 3, velY is minus the integer root of 91.
                if(particles[i].kind <= 2)
                {
                    particles[i].velX = GameUtils.randomInt(power) / 2;
                    particles[i].velY = -GameUtils.isqrt(power * power - particles[i].velX * particles[i].velX);
                } else
                {
                    // Other kinds take velY from GameUtils.randomRange(-range, 1) and velX from
                    // GameUtils.randomInt(power / 2); paint draws only kinds 1 and 2.
                    particles[i].velY = GameUtils.randomRange(-range, 1);
                    particles[i].velX = GameUtils.randomInt(power / 2);
                }
            }

        }

        // Offsets left over from earlier move calls are cleared for each new burst.
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Takes effect on the next start, which is where power and range are read.
     */
    public void setPower(int power, int range)
    {
        this.power = power;
        this.range = range;
    }



    public void setTarget(int x1, int y1, int x2, int y2)
    {
        // Vertical and horizontal segments are handled separately because the general case divides
        // by both the x and the y difference.
        if(x1==x2){
            for (int i = 0; i < particles.length; i++){
                particles[i].posX = x1;
                particles[i].posY=GameUtils.randomRange(Math.min(y1, y2), Math.max(y1, y2) + 1);
            }
        }else
        if(y1==y2){
            for (int i = 0; i < particles.length; i++){
                particles[i].posX=GameUtils.randomRange(Math.min(x1, x2), Math.max(x1, x2) + 1);
                particles[i].posY = y1 ;
            }
        }else
        {
            // These hold the x and the y difference of the segment; y is picked at random and x is
            // solved from the line with truncating integer division, so for (0,0) to (10,20), b is
            // 0 and y 10 gives x 5.
            int slopeNumerator= x1 - x2;
            int slopeDenominator=y1 - y2;

            int b=(y1  - (slopeDenominator * x1) / slopeNumerator);
            for (int i = 0; i < particles.length; i++){
            if(y1>y2)particles[i].posY = GameUtils.randomRange(y2, y1 + 1); else particles[i].posY =GameUtils.randomRange(y1, y2 + 1);
            particles[i].posX=(((particles[i].posY)-b) * slopeNumerator) / slopeDenominator;

            }

        }

    }


     /**
      * offsetX and offsetY are added to every particle position at paint time.
      */
     int       spare, range, power, gravity, drift,offsetX,offsetY, type, frame, lifeMax, slot;
        Image leftImages[],
              rightImages[];

     public int    life;
      boolean active;


     Particle  particles[];
     class Particle
    {

         public Particle()
        {
        }

        public boolean update()
        {
            // Life falls by one on each tick, and the particle stops moving once it reaches 0.
            --life;

            if(life <= 0)
                return false;
            // At life 13, kinds 1 and 2 turn back horizontally at speed 2 and rise by 1 per tick,
            // so a velX of 3 becomes -2.
            if(life == 13&&kind<=2){
                if(velX>0) velX=-2;else if(velX<0) velX=2;
                velY=-1;
            }
            posX += velX;
            posY += velY;

            return true;
        }

        public void paint(Graphics graphics)
        {
            // The image index is life / 5, so a drawn particle needs life below 20; life 12 uses
            // the third variant.
            if(life <= 1)
                return;
            if(kind==2){
            graphics.drawImage(rightImages[life /5], posX + offsetX, posY + offsetY, Graphics.TOP | Graphics.HCENTER);
            }else if(kind==1){
            graphics.drawImage(leftImages[life /5], posX + offsetX, posY + offsetY, Graphics.TOP | Graphics.HCENTER);

            }
        }

        int    posX, posY, velX, velY,
               life,  kind;

    };

}
