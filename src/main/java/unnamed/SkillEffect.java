/*
 * Plays one skill animation at a given position on each update after an initial delay, and reports
 * when it is finished.
 */
package unnamed;

class SkillEffect {

   short skillId;
   byte delayFrames;
   byte hitCount;
   short[] frameData = new short[3];

   SkillEffect(int id, byte delay, byte hits) {
      this.skillId = (short)id;
      this.delayFrames = delay;
      this.hitCount = hits;
      if(this.skillId == 3030) {
         // Skill 3030 starts from a random variant chosen by randomRange(0, 1).
         AnimationLoader.setKeys(GameMain.loadAnimation(this.skillId), this.frameData, (short)GeneralUtil.randomRange(0, 1));
      }

   }

   public boolean update(int x, int y, int mountId) {
      boolean finished = false;
      if(this.delayFrames > 0) {
         --this.delayFrames;
      } else {
         AnimationSet anim = GameMain.loadAnimation(this.skillId);
         // Mounted units (mountId above 0) draw 20 pixels higher, and skills 8024 and 8029 a
         // further 20.
         y = mountId > 0?y - 20:y;
         AnimationLoader.playFrames(anim, x, this.skillId == 8024 || this.skillId == 8029?y - 20:y, this.frameData, false);
         // A positive hitCount is a lifetime in played frames: with delay 2 and hitCount 3,
         // updates 3 to 5 play and the 5th returns true.
         if(this.hitCount > 0) {
            --this.hitCount;
            if(this.hitCount == 0) {
               return true;
            }
         }

         if(AnimationLoader.canPlay(anim, this.frameData) && this.hitCount == 0) {
            finished = true;
         }
      }

      return finished;
   }
}
