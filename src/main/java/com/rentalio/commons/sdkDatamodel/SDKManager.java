/*
 * Lazily created singleton holding the reader language, which defaults to en, and the open book's
 * read-aloud lists and map. The lists and map are created once and returned as the same mutable
 * objects. Callers fill and clear them in place, and their contents stay from book to book until
 * cleared. Only audioSyncSrcList is replaced as a whole, and it starts null.
 */
package com.rentalio.commons.sdkDatamodel;

import com.rentalio.commons.datamodel.AudioSyncWordInfo;
import com.rentalio.epubreader.datamodel.AudioVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Shared state of the SDK: the reader's language and the read-aloud data of the open book. */
public class SDKManager {
    private static SDKManager instance;
    private String selectedLanguage = "en";
    /**
     * Null until setAudioSyncSrcList is called, unlike the other collections.
     */
    private LinkedList<AudioSyncWordInfo> audioSyncSrcList;
    private final List<AudioVO> audioVOS = new ArrayList<>();
    private final List<AudioSyncWordInfo> audioSyncWordInfosList = new ArrayList<>();
    private final List<String> allaudioSrcList = new ArrayList<>();
    private final Map<String, LinkedList<AudioSyncWordInfo>> audioSyncSrcMap = new HashMap<>();

    /**
     * The first call creates the instance, and every later call returns that same instance.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public LinkedList<AudioSyncWordInfo> getAudioSyncSrcList() {
        return audioSyncSrcList;
    }

    public void setAudioSyncSrcList(LinkedList<AudioSyncWordInfo> audioSyncSrcList) {
        this.audioSyncSrcList = audioSyncSrcList;
    }

    public List<AudioVO> getAudioVOS() {
        return audioVOS;
    }

    public List<AudioSyncWordInfo> getAudioSyncWordInfosList() {
        return audioSyncWordInfosList;
    }

    public List<String> getAllaudioSrcList() {
        return allaudioSrcList;
    }

    public Map<String, LinkedList<AudioSyncWordInfo>> getAudioSyncSrcMap() {
        return audioSyncSrcMap;
    }
}
