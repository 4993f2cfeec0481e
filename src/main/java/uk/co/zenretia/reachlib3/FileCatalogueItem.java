/*
 * Catalogue item whose constructor fixes the inherited type to FILE.
 */
package uk.co.zenretia.reachlib3;

public class FileCatalogueItem extends UserCatalogueItem
{
	public FileCatalogueItem()
	{
		this.type = ContentType.FILE;
	}
	
	public String originalFilename;
	public long fileSize;
	public String sHA1Hash;
}
