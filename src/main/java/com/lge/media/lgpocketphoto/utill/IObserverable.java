package com.lge.media.lgpocketphoto.utill;

import java.util.Observer;

/**
 * Observer registration over java.util.Observer without extending java.util.Observable.
 */
public interface IObserverable
{
    /**Adds the observer .<br></br>
     */
    public void addObserver(Observer observer);

    /** Removes the observer.<br></br>
     */
    public void removeObserver(Observer observer);

    /** Notifies observer on action.<br></br>
     */
    public void notifyObservers();
}
