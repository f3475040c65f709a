/*
 * Turns a List into a Base64 string through Java serialization, and turns such a string back into
 * a List. Every element must be Serializable; ProfitResult and ProfitData both implement it.
 */
package com.renvora.profit.entity;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class ProfitCache {

	private static final String PREFS_NAME = "profit";

	/**
	 * Serializes the whole list into a byte array and Base64-encodes it with DEFAULT flags. A
	 * non-serializable element throws NotSerializableException from writeObject.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String SceneList2String(List sceneList) throws IOException {
		// 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 然后将得到的字符数据装载到ObjectOutputStream
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
		objectOutputStream.writeObject(sceneList);
		// 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
		String sceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		// 关闭objectOutputStream
		objectOutputStream.close();
		return sceneListString;
	}

	/**
	 * Reverses SceneList2String and expects text it produced, decoded with the same DEFAULT flags.
	 * Invalid Base64 throws IllegalArgumentException, and a class absent at runtime throws
	 * ClassNotFoundException. The raw List result leaves element casts to callers.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List String2SceneList(String SceneListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
		// 首先，读取字符串并用Base64解码并存入一个字节数组中
		byte[] mobileBytes = Base64.decode(SceneListString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
		// The ObjectInputStream constructor reads the stream header at once, so empty or truncated
		// bytes fail here, before readObject is reached.
		ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
		// 然后从ObjectInputStream中读出对象
		List sceneList = (List) objectInputStream.readObject();
		// 关闭objectInputStream
		objectInputStream.close();
		return sceneList;
	}
}
