// Stand-in for the video trimmer library's video listener (shortened name a_2).
package life.knowledge4.videotrimmer.a;

public interface a_2 {

    /** Video prepared. */
    void l();
}
