/*
 * Orders files newest first by modification time, so listDiaryFolders meets recent folders first.
 */
package eu.garvoto.diary;

import java.util.Comparator;

class FileAgeComparator implements Comparator 
{
	final DiaryWriter diary;
	FileAgeComparator(DiaryWriter diary) {
		this.diary = diary;
	}
	
	@Override
	public int compare(Object obj0, Object obj1) {
		// Times 200 and 100 give -1, so 200 sorts first.
		return (((java.io.File) obj0).lastModified() > ((java.io.File) obj1).lastModified()) ? -1 : (((java.io.File) obj0).lastModified() < ((java.io.File) obj1).lastModified()) ? 1 : 0;
    }
}
