/*
 * Pairs a package name with the score read for it and keeps the loader that created it.
 */
package cn.belrotor.launcher2;

class ApplicationScoreEntry {
    final ApplicationScoreLoader owner;
    String packageName;
    int score;


    ApplicationScoreEntry(ApplicationScoreLoader owner) {
        this.owner = owner;
    }
}
