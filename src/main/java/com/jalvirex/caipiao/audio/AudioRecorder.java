/*
 * A single shared recorder that captures microphone audio into an AMR-NB file. start() builds and
 * starts a new MediaRecorder each time. Only when that succeeds does it set recording and call the
 * start listener; otherwise the half-built recorder is released. stop() stops and releases the
 * recorder, cancel() also deletes the file, and getVolume turns the current amplitude into a small
 * level number.
 */
package com.jalvirex.caipiao.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

class AudioRecorder {
	private static AudioRecorder instance;
	private RecordStartListener startListener;
	
	private boolean recording;
	
	private MediaRecorder mediaRecorder;
	private String directory;
	private String filePath;
	
	private AudioRecorder(String directory){
		this.directory = directory;
	}
	
	/**
	 * The directory from the first call is kept. Later calls get the same instance and write to
	 * that first directory.
	 */
	static AudioRecorder getInstance(String directory){
		if(instance == null){
			synchronized(AudioRecorder.class){
				if(instance == null){
					instance = new AudioRecorder(directory);
				}
			}
		}
		return instance;
	}
	
	public void setStartListener(RecordStartListener l){
		startListener = l;
	}
	
	void start(){
		try {
			// Cleared first so that, if setup throws, the finally block sees false and releases
			// the recorder.
			recording = false;
			
			File dir = new File(directory);
			if(!dir.exists()){
				dir.mkdirs();
			}

			// The same name is used each time, so a new recording overwrites the previous file.
			String fileName = AudioRecordButton.getTempFileName();
			File file = new File(dir, fileName);
			filePath = file.getAbsolutePath();
			
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs the source before the output format, and the output file and the
			// encoder after the format.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置音频的格式
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
			
			if(startListener != null){
				startListener.onStarted();
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!recording && mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}
	
	int getVolume(int maxLevel) {
		if (recording) {
			try {
				// getMaxAmplitude gives the peak since the last call, from 0 to 32767. With
				// maxLevel 7, a peak of 16384 gives 7*16384/32768+1 = 4, silence gives 1 and the
				// loudest sound gives 7. Any exception falls through to return 1.
				return maxLevel * mediaRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {}
		}
		return 1;
	}
	
	/**
	 * 停止录音
	 */
	void stop() {
		if (mediaRecorder == null || !recording) {
			return;
		}
		mediaRecorder.setOnErrorListener(null);
		mediaRecorder.setPreviewDisplay(null);
		try {
			mediaRecorder.stop();
		} catch (IllegalStateException e) {
			Log.w("Yixia", "stopRecord", e);
		} catch (RuntimeException e) {
			Log.w("Yixia", "stopRecord", e);
		} catch (Exception e) {
			Log.w("Yixia", "stopRecord", e);
		} finally {
			// Releasing in finally frees the recorder even when stop() throws, which MediaRecorder
			// does if it is stopped before any audio was captured.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	void cancel(){
		stop();
		// filePath is null after an earlier cancel, so a second cancel deletes nothing.
		if (filePath != null) {
			File file = new File(filePath);
			file.delete();
			filePath = null;
		}
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	interface RecordStartListener{
		public void onStarted();
	}
}
