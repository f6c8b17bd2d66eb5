/*
 * Reads an XML sync document with SAX, in which each par element pairs a text reference with an
 * audio clip, and fills shared lists held by the SDKManager singleton. A par opens a fresh AudioVO
 * and AudioSyncWordInfo. Its text child supplies the chapter and word id, and its audio child
 * supplies the clip times and source, which commits the entry. Word infos are grouped by runs of
 * the same audio source into lists kept in audioSyncSrcMap, and each new run's source is appended
 * to allaudioSrcList. The lists grow across parses because nothing here clears them.
 */
package com.rentalio.epubreader.Parsers

import com.rentalio.commons.logging.Logger
import com.rentalio.commons.datamodel.AudioSyncWordInfo
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.datamodel.AudioVO
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler
import java.io.File
import java.io.FileReader
import java.util.LinkedList
import javax.xml.parsers.SAXParserFactory

class AudioSyncParser : DefaultHandler() {

    private var currentElement: String? = null

    @Throws(SAXException::class)
    override fun endDocument() {
        super.endDocument()

        Logger.getInstance().logVerbose("KitabooSDK", "[CALLBACK] endDocument()")
    }

    @Throws(SAXException::class)
    override fun endElement(uri: String, localName: String, qName: String) {
        Logger.getInstance().logVerbose("KitabooSDK", "void endElement(uri:$uri, localName:$localName, qName:$qName)")
        if (currentElement.equals(localName, ignoreCase = true)) {
            currentElement = ""
        }
    }

    private var currentAudio: AudioVO? = null
    /**
     * Source of the current run of entries; it stays empty until the first audio element with a
     * src.
     */
    private var currentAudioSrc = ""
    private var currentWordInfo: AudioSyncWordInfo? = null

    @Throws(SAXException::class)
    override fun startDocument() {
        super.startDocument()

        Logger.getInstance().logVerbose("KitabooSDK", "[CALLBACK]  startDocument()")
    }

    @Throws(SAXException::class)
    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        currentElement = localName
        // Only an audio element commits an entry; par and text only stage data into the current
        // objects.
        var addAudio = false
        if ("par".equals(localName, ignoreCase = true)) {
            currentAudio = AudioVO()
            currentWordInfo = AudioSyncWordInfo()
            // Creates the list on the first par so the size check and add calls below have a list
            // to work on.
            if (SDKManager.getInstance().audioSyncSrcList == null) {
                SDKManager.getInstance().audioSyncSrcList  = LinkedList<AudioSyncWordInfo>()
            }
            val id = attributes.getValue("id")
            // Text and audio elements dereference currentAudio, so a par must come before them in
            // the document.
            currentAudio!!.id = id
        } else if ("text".equals(localName, ignoreCase = true)) {
            val textSrc = attributes.getValue("src")
            if (textSrc.isNotEmpty()) {
                // For example "chapter1.xhtml#w12" gives chapSrc "chapter1.xhtml" and wordId
                // "w12". Without a '#', neither field is set.
                val values = textSrc.split("#").toTypedArray()
                // the word id is the fragment after '#'
                if (values.size > 1) {
                    val wordId = values.get(1)
                    currentAudio!!.chapSrc = values.get(0)
                    currentAudio!!.wordId = wordId
                }
            }
        } else if ("audio".equals(localName, ignoreCase = true)) {
            val clipBegin = attributes.getValue("clipBegin")
            val clipEnd = attributes.getValue("clipEnd")
            val src = attributes.getValue("src")
            currentAudio!!.clipBegin = clipBegin
            currentAudio!!.clipEnd = clipEnd
            if (src.isNotEmpty()) {
                // For example "../audio/track1.mp3" splits into ["..", "audio", "track1.mp3"],
                // giving "audio/track1.mp3" with a '/' separator. The src needs at least three
                // segments.
                val values = src.split("/").toTypedArray()
                currentAudio!!.audioSrc = values.get(1) + File.separator + values.get(2)
                if (currentAudioSrc.isEmpty()) {
                    currentAudioSrc = currentAudio!!.audioSrc
                }
            }
            addAudio = true
        }
        if (addAudio) {

            // Runs once per audio element, so there is one AudioVO and one word info per clip.
            SDKManager.getInstance().audioVOS.add(currentAudio)
            // parseFloat accepts only plain numbers such as "1.25" and throws on anything else.
            currentWordInfo!!.startPoint = java.lang.Float.parseFloat(currentAudio!!.clipBegin)
            currentWordInfo!!.endPoint = java.lang.Float.parseFloat(currentAudio!!.clipEnd)
            currentWordInfo!!.wordId = currentAudio!!.wordId
            currentWordInfo!!.audioSrc = currentAudio!!.audioSrc
            SDKManager.getInstance().audioSyncWordInfosList.add(currentWordInfo)
            // While the source list is empty, the first source is recorded in allaudioSrcList; the
            // same-source branch below adds its word info.
            if (SDKManager.getInstance().audioSyncSrcList != null && SDKManager.getInstance().audioSyncSrcList.size == 0) {
                SDKManager.getInstance().allaudioSrcList.add(currentAudio!!.audioSrc)
            }
            // Same source as the current run: the entry is appended, and the same list is put back
            // in the map under that key.
            if (currentAudioSrc.equals(currentAudio!!.audioSrc, ignoreCase = true)) {
                SDKManager.getInstance().audioSyncSrcList.add(currentWordInfo)
                SDKManager.getInstance().audioSyncSrcMap.put(currentAudio!!.audioSrc, SDKManager.getInstance().audioSyncSrcList)
            } else {
                // A new source starts a new list. If a source comes back after a different one,
                // put replaces its map entry with this new list, and the source is added to
                // allaudioSrcList again.
                currentAudioSrc= currentAudio!!.audioSrc
                SDKManager.getInstance().audioSyncSrcList = LinkedList<AudioSyncWordInfo>()
                SDKManager.getInstance().audioSyncSrcList.add(currentWordInfo)
                SDKManager.getInstance().audioSyncSrcMap.put(currentAudio!!.audioSrc, SDKManager.getInstance().audioSyncSrcList)
                SDKManager.getInstance().allaudioSrcList.add(currentAudio!!.audioSrc)
            }
        }


    }

    /**
     * The handler registers itself, and its fields are never reset, so a second parse on the same
     * instance starts with the previous currentAudioSrc.
     */
    fun parseFile(path: String): AudioVO? {
        val factory = SAXParserFactory.newInstance()
        // the handler matches elements by localName, which only a namespace-aware parser fills in
        factory.isNamespaceAware = true
        val saxParser = factory.newSAXParser()
        val reader = saxParser.getXMLReader()
        reader.setContentHandler(this)

        // use closes the file even if parsing throws; SAX and IO exceptions reach the caller.
        FileReader(File(path)).use { reader.parse(InputSource(it)) }
        // Returns the AudioVO of the last par element, or null if the document had none.
        return currentAudio
    }
}
