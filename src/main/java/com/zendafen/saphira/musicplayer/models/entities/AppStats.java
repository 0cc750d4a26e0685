/*
 * A plain holder of per-install usage figures: lifetime totals, timestamps, and counters the
 * caller resets. All are read and written through getters and setters that hold no logic of their
 * own.
 */
package com.zendafen.saphira.musicplayer.models.entities;

/**
 * Usage counters and times (epoch milliseconds) kept in preferences; they drive the rate dialog
 * and the ad spacing.
 */
public class AppStats {
    /**
     * Set only by the constructor and has no setter, so it stays fixed for the object's life.
     */
    private long installTime;
    /**
     * Every count starts at 0. Setters store exactly what they are given, so counting means
     * reading, adding one and setting, with no check for overflow or negative values.
     */
    private int numberOfAppOpen;
    private int numberOfFavorite;
    private int numberOfSongShare;
    private int numberOfPaused;
    private int numberOfRateDialogAutoOpen;
    /**
     * These three times start at 0 and stay so until their setter runs. Compare them with a
     * current epoch time in milliseconds.
     */
    private long rateDialogMinDateToShow;
    private long lastTimeInterstitialShow;
    private long lastTimeForeground;
    /**
     * The counters below are reset to 0 when an interstitial is shown for them.
     */
    private int pausedCounter;
    private int sharedSongCounter;
    private int addSongToLocalCounter;

    /**
     * Only installTime is given; every other field starts at the Java default of 0.
     */
    public AppStats(long installTime) {
        this.installTime = installTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public int getNumberOfAppOpen() {
        return numberOfAppOpen;
    }

    public void setNumberOfAppOpen(int numberOfAppOpen) {
        this.numberOfAppOpen = numberOfAppOpen;
    }

    public int getNumberOfFavorite() {
        return numberOfFavorite;
    }

    public void setNumberOfFavorite(int numberOfFavorite) {
        this.numberOfFavorite = numberOfFavorite;
    }

    public int getNumberOfSongShare() {
        return numberOfSongShare;
    }

    public void setNumberOfSongShare(int numberOfSongShare) {
        this.numberOfSongShare = numberOfSongShare;
    }

    public int getNumberOfPaused() {
        return numberOfPaused;
    }

    public void setNumberOfPaused(int numberOfPaused) {
        this.numberOfPaused = numberOfPaused;
    }

    public int getNumberOfRateDialogAutoOpen() {
        return numberOfRateDialogAutoOpen;
    }

    public void setNumberOfRateDialogAutoOpen(int numberOfRateDialogAutoOpen) {
        this.numberOfRateDialogAutoOpen = numberOfRateDialogAutoOpen;
    }

    public long getRateDialogMinDateToShow() {
        return rateDialogMinDateToShow;
    }

    public void setRateDialogMinDateToShow(long rateDialogMinDateToShow) {
        this.rateDialogMinDateToShow = rateDialogMinDateToShow;
    }

    public long getLastTimeInterstitialShow() {
        return lastTimeInterstitialShow;
    }

    /**
     * Stores the time as given; nothing here compares it with lastTimeForeground or installTime.
     */
    public void setLastTimeInterstitialShow(long lastTimeInterstitialShow) {
        this.lastTimeInterstitialShow = lastTimeInterstitialShow;
    }

    public long getLastTimeForeground() {
        return lastTimeForeground;
    }

    public void setLastTimeForeground(long lastTimeForeground) {
        this.lastTimeForeground = lastTimeForeground;
    }

    public int getPausedCounter() {
        return pausedCounter;
    }

    /**
     * Setting 0 here is the reset; numberOfPaused keeps its own total.
     */
    public void setPausedCounter(int pausedCounter) {
        this.pausedCounter = pausedCounter;
    }

    public int getSharedSongCounter() {
        return sharedSongCounter;
    }

    public void setSharedSongCounter(int sharedSongCounter) {
        this.sharedSongCounter = sharedSongCounter;
    }

    public int getAddSongToLocalCounter() {
        return addSongToLocalCounter;
    }

    public void setAddSongToLocalCounter(int addSongToLocalCounter) {
        this.addSongToLocalCounter = addSongToLocalCounter;
    }
}
