/*
 * Shrinks an image file to fit a maximum width and height, keeping its aspect ratio, and writes
 * the result as JPEG. Both aumb overloads read the image with ImageIO, fit the width first and
 * then, if the scaled height is still too tall, the height, draw the image scaled into an RGB
 * buffer and encode it with the com.sun JPEG codec; they differ only in where the output goes. Any
 * failure is rethrown unchanged through sneakyThrow.
 */
package org.zt.tools;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public class Pic {
	
	/**
	 * Writes the result beside the source as pic plus ".aumb"; an image already within both limits
	 * is re-encoded at its original size.
	 */
	public void aumb(String pic,int maxWidth,int maxHeigh){		
		try{
			File file = new File(pic);
			Image oldImage = ImageIO.read(file); 
			int newImageWidth = 0;
			int newImageHeigh = 0;
			int oldWidth = oldImage.getWidth(null);
			int oldHeigh = oldImage.getHeight(null);		
			newImageHeigh = oldHeigh;
			newImageWidth =  oldWidth;
			//需要计算宽
			if(oldWidth > maxWidth){			
				double counts =  Arith.div(maxWidth,oldWidth,5);
				double counth =  oldHeigh * counts;
				// The scaled height is truncated, not rounded, by cutting the decimal text at the
				// point: if the ratio is 0.1525, 600 * 0.1525 = 91.5 becomes 91.
				String str = new Double(counth).toString();
				str = str.substring(0,str.indexOf("."));
				newImageHeigh = Integer.parseInt(str);
				newImageWidth = maxWidth;			
			}
			//需要计算高
			if(newImageHeigh > maxHeigh ){
				double counth =  Arith.div(maxHeigh,newImageHeigh,5);
				double countw =  newImageWidth * counth;
				String str = new Double(countw).toString();
				str = str.substring(0,str.indexOf("."));
				newImageWidth = Integer.parseInt(str);
				newImageHeigh = maxHeigh;
			}		
			BufferedImage tp = new BufferedImage(newImageWidth,newImageHeigh,BufferedImage.TYPE_INT_RGB); 
			Graphics g = tp.getGraphics();
			g.drawImage(oldImage, 0, 0,newImageWidth,newImageHeigh, null); // 绘制缩小后的图
			FileOutputStream out = new FileOutputStream(pic+".aumb");
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);  
			encoder.encode(tp); // JPEG编码
			out.close(); 		
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}	
	//成生缩略图
	public void aumb(String pic,String newpath,int maxWidth,int maxHeigh){		
		try{
			File file = new File(pic);
			Image oldImage = ImageIO.read(file); 
			int newImageWidth = 0;
			int newImageHeigh = 0;
			int oldWidth = oldImage.getWidth(null);
			int oldHeigh = oldImage.getHeight(null);		
			newImageHeigh = oldHeigh;
			newImageWidth =  oldWidth;
			//需要计算宽
			if(oldWidth > maxWidth){			
				double counts =  Arith.div(maxWidth,oldWidth,5);
				double counth =  oldHeigh * counts;
				String str = new Double(counth).toString();
				str = str.substring(0,str.indexOf("."));
				newImageHeigh = Integer.parseInt(str);
				newImageWidth = maxWidth;			
			}
			//需要计算高
			if(newImageHeigh > maxHeigh ){
				double counth =  Arith.div(maxHeigh,newImageHeigh,5);
				double countw =  newImageWidth * counth;
				String str = new Double(countw).toString();
				str = str.substring(0,str.indexOf("."));
				newImageWidth = Integer.parseInt(str);
				newImageHeigh = maxHeigh;
			}		
			BufferedImage tp = new BufferedImage(newImageWidth,newImageHeigh,BufferedImage.TYPE_INT_RGB); 
			Graphics g = tp.getGraphics();
			g.drawImage(oldImage, 0, 0,newImageWidth,newImageHeigh, null); // 绘制缩小后的图
			FileOutputStream out = new FileOutputStream(newpath);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);  
			encoder.encode(tp); // JPEG编码
			out.close(); 
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	public static void main(String[] args) {		
		Pic p = new Pic();
		try {
			p.aumb("c:/Water_lilies.jpg",122,122);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Casting to the unchecked type parameter lets a checked exception leave a method that
		// does not declare it; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t) so the compiler sees the branch end.
		throw (T) thrown;
	}
}
