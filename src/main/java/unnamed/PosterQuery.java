package unnamed;

import java.util.Set;

/** A query of the posters (OPosterService.query): by status, location and platform, ordered, paged. */
public class PosterQuery {
	private PosterStatus status;
	private PosterLocation location;
	private int offset, limit;
	private PosterOrderAttr tPosterOrderAttr;
	private OrderType tPosterOrderType;
	private Set<Long> idRoles;
	private ClientType platform;

	public void setStatus(PosterStatus status) { this.status = status; }
	public void setLocation(PosterLocation location) { this.location = location; }
	public void setOffset(int offset) { this.offset = offset; }
	public void setLimit(int limit) { this.limit = limit; }
	public void setTPosterOrderAttr(PosterOrderAttr attr) { this.tPosterOrderAttr = attr; }
	public void setTPosterOrderType(OrderType type) { this.tPosterOrderType = type; }
	public void setIdRoles(Set<Long> idRoles) { this.idRoles = idRoles; }
	public void setPlatform(ClientType platform) { this.platform = platform; }
}
