/*
 * Filter for the app catalogue. Each setter stores one criterion, and a criterion left null
 * imposes nothing. offset and limit select the page. The object only carries values; the service
 * that receives it reads and applies them.
 */
package unnamed;

import java.util.List;
import java.util.Set;

/**
 * A query of the app catalogue (OApplicationService.queryApplications). Null fields do not filter;
 * ranges are [from, to] lists.
 */
public class AppQuery {
	private String keyword;
	private Set<Long> ids;
	private Set<Long> catIds;
	private Set<String> osTypes;
	private Set<RunType> runTypes;
	private Set<Integer> listTypes;
	private Set<DeviceType> deviceTypes;
	/**
	 * Each list is a two-element range, e.g. sizes [1000, 5000] matches sizes from 1000 through
	 * 5000.
	 */
	private List<Long> sizes, createTimes, updateTimes, userCount, viewCount;
	private Set<String> tags, developers;
	private Set<AppState> status;
	private List<String> orders;
	/**
	 * Paging window: offset counts the matches skipped and limit is the page size, e.g. offset 20
	 * with limit 10 covers matches 21 to 30; both default to 0.
	 */
	private long offset, limit;

	public void setKeyword(String keyword) { this.keyword = keyword; }
	public void setIds(Set<Long> ids) { this.ids = ids; }
	public void setCatIds(Set<Long> catIds) { this.catIds = catIds; }
	public void setOsTypes(Set<String> osTypes) { this.osTypes = osTypes; }
	public void setRunTypes(Set<RunType> runTypes) { this.runTypes = runTypes; }
	public void setListTypes(Set<Integer> listTypes) { this.listTypes = listTypes; }
	public void setDeviceTypes(Set<DeviceType> deviceTypes) { this.deviceTypes = deviceTypes; }
	public void setSizes(List<Long> sizes) { this.sizes = sizes; }
	public void setTags(Set<String> tags) { this.tags = tags; }
	public void setDevelopers(Set<String> developers) { this.developers = developers; }
	public void setCreateTimes(List<Long> createTimes) { this.createTimes = createTimes; }
	public void setUpdateTimes(List<Long> updateTimes) { this.updateTimes = updateTimes; }
	public void setUserCount(List<Long> userCount) { this.userCount = userCount; }
	public void setViewCount(List<Long> viewCount) { this.viewCount = viewCount; }
	public void setStatus(Set<AppState> status) { this.status = status; }
	public void setOrders(List<String> orders) { this.orders = orders; }
	public void setOffset(long offset) { this.offset = offset; }
	public void setLimit(long limit) { this.limit = limit; }

	/**
	 * Only offset and limit can be read back, e.g. to compute the next page's offset as offset +
	 * limit.
	 */
	public long getOffset() { return offset; }
	public long getLimit() { return limit; }
}
