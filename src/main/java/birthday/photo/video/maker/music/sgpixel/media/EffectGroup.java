/*
 * Lists the transition sets the slideshow can use. Each constant overrides getTransitions to build
 * and return a new list on every call. Effects lists the nine types in a fixed order, and every
 * other constant wraps only the one type of the same name. BirthdayVideoView picks from the list
 * by pair index modulo its size, so list order decides which transition each pair gets.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import birthday.photo.video.maker.music.sgpixel.media.TransitionLibrary.TransitionType;

import java.util.ArrayList;

public enum  EffectGroup {

    /**
     * This order is the cycle order: pair 0 uses Jalousie_BT, pair 8 uses M16, and pair 9 wraps
     * back to Jalousie_BT.
     */
    Effects("All Effetcs"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.Jalousie_BT);
            list.add(TransitionType.CUBEFLIP1);
            list.add(TransitionType.FLIP1);
            list.add(TransitionType.Roll2D_BT);
            list.add(TransitionType.M5);
            list.add(TransitionType.M8);
            list.add(TransitionType.M10);
            list.add(TransitionType.M12);
            list.add(TransitionType.M16);
            return list;
        }
    },

    /**
     * A single-entry group gives every pair the same transition, since any index modulo 1 is 0.
     */
    Jalousie_BT("Jalousie_BT"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.Jalousie_BT);
            return list;
        }
    },

    CUBEFLIP1("CUBEFLIP1"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.CUBEFLIP1);
            return list;
        }
    },

    FLIP1("FLIP1"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.FLIP1);
            return list;
        }
    },

    Roll2D_BT("Roll2D_BT"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.Roll2D_BT);
            return list;
        }
    },

    M5("m5"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.M5);
            return list;
        }
    },

    M8("m8"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.M8);
            return list;
        }
    },

    M10("m10"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.M10);
            return list;
        }
    },

    M12("m12"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.M12);
            return list;
        }
    },

    M16("m16"){
        @Override
        public ArrayList<TransitionLibrary.TransitionType> getTransitions() {
            ArrayList<TransitionLibrary.TransitionType> list= new ArrayList<>();
            list.add(TransitionType.M16);
            return list;
        }
    };

    /**
     * The label argument is accepted but not stored, so no constant keeps its display string.
     */
    EffectGroup(String type) {
    }

    /**
     * Callers get a fresh ArrayList each time, so changing it doesn't affect later calls, and
     * repeated calls within one draw build separate lists.
     */
    abstract public ArrayList<TransitionLibrary.TransitionType> getTransitions();
}
